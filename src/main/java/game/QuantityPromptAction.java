/*
 * Starts a purchase for one reward option. It stores the option index and a quantity of 1 on the
 * screen, opens the number input with QuantityParseAction and ClearCanvasAction2, prefills "1",
 * and makes that input the active input system.
 */
package game;

class QuantityPromptAction implements Action {
	
	final LevelSelectScreen outer;
	
	private LevelSelectScreen screen;
	private int index;
	
	public QuantityPromptAction(LevelSelectScreen outer, LevelSelectScreen screen, int index) {
		this.outer = outer;
		this.screen = screen;
		this.index = index;
	}
	
    @Override
    public void run() {
        screen.pendingIndex = this.index;
        screen.quantity = 1;
        GameCanvas.fromInput.prompt("Nhập Số Lượng", new QuantityParseAction(outer, screen), new ClearCanvasAction2(), 1);
        GameCanvas.fromInput.textBox.setText("1"); // Mặc định là 1
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
