/*
 * Run by a price option of LevelMenuScreen: it records the option index in pendingLevelIndex,
 * resets quantity to 1 and opens the quantity input prefilled with "1" as the active input.
 */
package game2;

class QuantityPromptAction implements Action {
	final LevelMenuScreen outer;
	private LevelMenuScreen screen;
	private int index;

	public QuantityPromptAction(LevelMenuScreen outer, LevelMenuScreen screen, int idx) {
		this.outer = outer;
		this.screen = screen;
		this.index = idx;
	}

	@Override
	public void run() {
		screen.pendingLevelIndex = index;
		screen.quantity = 1; // default

		GameCanvas.fromInput.open("Nhập Số Lượng",
				new QuantityInputAction(outer, screen),
				new ClearCanvasAction2(), 1);
		GameCanvas.fromInput.textField.setText("1");
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
