/*
 * Records which slot (0 or 1, as passed by rebuildMenu) the later request will use and resets
 * quantity to 1. It then opens the number prompt prefilled with "1", with QuantityConfirmAction as
 * its confirm step, and makes that form the active input system.
 */
package game3;

class QuantityPromptAction implements Action {
    final LevelSelectScreen outer;
    private LevelSelectScreen screen;
    private int slot;

    public QuantityPromptAction(LevelSelectScreen ss, LevelSelectScreen screen, int slot) {
        this.outer = ss;
        this.screen = screen;
        this.slot = slot;
    }

    @Override
    public void run() {

		this.screen.pendingSlot = this.slot;
		this.screen.quantity = 1;  // mặc định là 1

		// --- Gọi hộp nhập ---
		GameCanvas.fromInput.prompt("Nhập Số Lượng",
				new QuantityConfirmAction(this.outer, this.screen),
				new CancelInputAction(),
				1);
		GameCanvas.fromInput.textField.setText("1");
		GameCanvas.inputSystem = GameCanvas.fromInput;

    }

}
