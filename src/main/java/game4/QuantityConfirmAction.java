/*
 * Stores the typed quantity on the list screen, then shows a yes/no prompt naming that quantity
 * and the selected level, with SendLevelAction as its action.
 */
package game4;

class QuantityConfirmAction implements Callback {
    private LevelListScreen2 screen;

    final LevelListScreen2 outer;

    public QuantityConfirmAction(LevelListScreen2 outerScreen, LevelListScreen2 listScreen) {
        this.outer = outerScreen;
        this.screen = listScreen;
    }

    @Override
    public void run() {
        try {
            // Non-numeric text falls back to 1 and values below 1 are raised to 1, so "0" and
            // "abc" both give 1.
            int amount = Integer.parseInt(GameCanvas.fromInput.textField.getText());
            if (amount < 1)
                amount = 1;
            this.screen.quantity = amount;
        } catch (Exception e) {
            this.screen.quantity = 1;
        }
        GameCanvas.clean();
        GameCanvas.sendYesNo(Texts.confirmBuyPrompt() + " " + this.screen.quantity + " "
                + this.screen.getSelectedLevel().name + "?", new SendLevelAction(this.outer, this.screen));
    }
}
