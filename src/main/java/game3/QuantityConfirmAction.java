/*
 * Reads the quantity typed into the input form and stores it on the screen; text below 1 or not a
 * number becomes 1. It then asks a yes/no question naming the quantity and the selected level, and
 * SendRepeatAction is run on yes.
 */
package game3;

class QuantityConfirmAction implements Action {
    final LevelSelectScreen outer;
    private LevelSelectScreen screen;


    public QuantityConfirmAction(LevelSelectScreen ss, LevelSelectScreen screen) {
        this.outer = ss;
        this.screen = screen;

    }

    @Override
    public void run() {
		try {
			String s = GameCanvas.fromInput.textField.getText();
			int n = Integer.parseInt(s);
			if (n < 1)
				n = 1;
			this.screen.quantity = n;
		} catch (Exception e) {
			this.screen.quantity = 1;
		}
		GameCanvas.clean();
		GameCanvas.sendYesNo(Strings.sendConfirmPrefix() + " " + this.screen.quantity
				+ " " + this.screen.selectedLevel().name + "?",
				new SendRepeatAction(this.outer, this.screen));

    }

}
