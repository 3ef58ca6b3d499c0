/*
 * Soft-key action for one price option. It records the option index on the screen, resets the
 * quantity to 1 and opens the shared text input prefilled with "1". Confirming runs
 * LevelCountInputAction and cancelling runs ClearCanvasAction.
 */
package game1;

class LevelCountAction
implements Action {
    final LevelSelectScreen owner;
    private LevelSelectScreen screen;
    private int index;

    public LevelCountAction(LevelSelectScreen owner, LevelSelectScreen screen, int index) {
        this.owner = owner;
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void run() {
        LevelCountInputAction levelCountInputAction = new LevelCountInputAction(this.owner, this.screen);
        ClearCanvasAction clearCanvasAction = new ClearCanvasAction();
        // LevelSendAction later reads pendingIndex as the price option to send.
        this.screen.pendingIndex = this.index;
        this.screen.levelCount = 1;
        GameCanvas.fromInput.open("Nhập S\u1ed1 Lượng", levelCountInputAction, clearCanvasAction, 1);
        GameCanvas.fromInput.textField.setText("1");
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
