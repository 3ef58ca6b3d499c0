/*
 * Reads the typed quantity; values below 1 and text that fails to parse both become 1. It then
 * clears the canvas and asks a yes/no question naming the quantity and item, passing a
 * QuantityConfirmAction with it.
 */
package game;

class QuantityParseAction implements Action {
	
	final LevelSelectScreen outer;
	
	private LevelSelectScreen screen;
	public QuantityParseAction(LevelSelectScreen outer, LevelSelectScreen screen) {
		this.outer = outer;
		this.screen = screen;
	}
    @Override
    public void run() {
        try {
            int q = Integer.parseInt(GameCanvas.fromInput.textBox.text());
            if (q < 1) q = 1;
            screen.quantity = q;
        } catch (Exception e) {
            screen.quantity = 1;
        }
        GameCanvas.clean();
        GameCanvas.sendYesNo(
            Strings.confirmPrefix() + " " +  screen.quantity + " " + screen.selectedItem().title + "?",
            new QuantityConfirmAction(outer,screen)
        );
    }
}
