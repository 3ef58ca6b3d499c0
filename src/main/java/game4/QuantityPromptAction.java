/*
 * Records the chosen option index and a quantity of 1 on the list screen, then opens the input
 * form prefilled with "1", confirming into QuantityConfirmAction and cancelling with CleanAction.
 */
package game4;

class QuantityPromptAction implements Callback {
    private LevelListScreen2 screen;
    private int levelIndex;

    final LevelListScreen2 outer;

    public QuantityPromptAction(LevelListScreen2 outerScreen, LevelListScreen2 listScreen, int index) {
        this.outer = outerScreen;
        this.screen = listScreen;
        this.levelIndex = index;
    }

    @Override
    public void run() {
        this.screen.pendingLevel = this.levelIndex;
        this.screen.quantity = 1;
        GameCanvas.fromInput.show("Nhập Số Lượng",
                new QuantityConfirmAction(this.outer, screen), new CleanAction(), 1);
        GameCanvas.fromInput.textField.setText("1");
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
