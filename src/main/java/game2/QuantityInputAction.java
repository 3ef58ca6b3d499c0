/*
 * Reads the typed quantity, turning values below 1 into 1, then asks a yes/no question whose yes
 * action is RepeatSendAction.
 */
package game2;

class QuantityInputAction implements Action {
	final LevelMenuScreen outer;
	private LevelMenuScreen screen;

	public QuantityInputAction(LevelMenuScreen outer, LevelMenuScreen screen) {
		this.outer = outer;
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			int soLuong = Integer.parseInt(GameCanvas.fromInput.textField.getText());
			if (soLuong < 1)
				soLuong = 1;
			screen.quantity = soLuong;
		} catch (Exception e) {
			screen.quantity = 1;
		}

		GameCanvas.clean();
		GameCanvas.sendYesNo(Strings.confirmPrefix() + " "
				+ screen.quantity + " "
				+ screen.selectedLevel().name + "?", new RepeatSendAction(outer, screen));
	}
}
