/*
 * Submit action for an exchange amount typed into the shared input box. It clears the selected
 * player's bet, shows a wait dialog, sends an exchange request and then closes the input.
 */
package game1;

final class GoldAmountAction implements Action {

    private ExchangeCommand owner;

    GoldAmountAction(ExchangeCommand paramActionButtonListener) {
        this.owner = paramActionButtonListener;
    }

    @Override
    public void run() {
        try {
            if (GameCanvas.fromInput.inputField.getText() != null) {
                if (GameCanvas.fromInput.inputField.getText().equals("")) {
                    GameCanvas.sendDialog(Strings.waitingText());
                    owner.game.selectedPlayer().betAmount = 0;
                    GameProgress.getInstance().sendExchange((byte) 1, (byte) 0,
                            owner.game.selectedPlayer().id, (byte) owner.game.betValue);
                } else {
                    // Parsing happens before any dialog or send, so non-numeric text only prints
                    // the exception and leaves the input open. Empty text sends the game's
                    // betValue cast to a byte instead.
                    long value = Long.parseLong(GameCanvas.fromInput.inputField
                            .getText());
                    GameCanvas.sendDialog(Strings.waitingText());
                    owner.game.selectedPlayer().betAmount = 0;
                    GameProgress.getInstance().sendExchange((byte) 1, (byte) 0,
                            owner.game.selectedPlayer().id, value);
                }
                GameCanvas.clean();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
