/*
 * Confirm handler for the quantity prompt. It parses the typed text into screen.levelCount, clears
 * the canvas and asks a yes/no question that names the count and the selected level; answering yes
 * runs LevelSendAction.
 */
package game1;

class LevelCountInputAction
implements Action {
    final LevelSelectScreen owner;
    private LevelSelectScreen screen;

    public LevelCountInputAction(LevelSelectScreen owner, LevelSelectScreen screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            // Non-numeric or empty text makes parseInt throw, and values below 1 are raised, so
            // "0" and "abc" both give 1.
            this.screen.levelCount = Integer.parseInt(GameCanvas.fromInput.textField.getText());
            if (this.screen.levelCount < 1) {
                this.screen.levelCount = 1;
            }
        }
        catch (Exception e) {
            this.screen.levelCount = 1;
        }
        GameCanvas.clean();
        GameCanvas.sendYesNo(String.valueOf(String.valueOf(Texts.confirmBuyText())) + " " + this.screen.levelCount + " " + this.screen.selectedLevel().name + "?", new LevelSendAction(this.owner, this.screen));
    }
}
