/*
 * Opens the shared amount prompt for the player selected in an item list, naming that player in
 * the prompt. Submit is routed to PriceSubmitAction, which receives this action so it can reach
 * the screen.
 */
package game1;

final class InputPriceAction implements Action {

    final ItemListScreen screen;

    InputPriceAction(ItemListScreen paramCharSelectScr) {
        this.screen = paramCharSelectScr;
    }

    @Override
    public final void run() {
        if (screen.selectedIndex >= 0
                && screen.selectedIndex < screen.items.size()) {
            // An out-of-range selection does nothing, and a positive busyCount shows a busy dialog
            // instead of the prompt.
            if (game1.GameCanvas.busyCount > 0) {
                GameCanvas.sendDialog(Strings.busyText());
            } else {
                game1.PlayerInfo mychar = (game1.PlayerInfo) screen.items
                        .elementAt(screen.selectedIndex);
                GameCanvas.fromInput.show(Strings.amountPromptText()
                        + mychar.name + ":", new PriceSubmitAction(
                        this), new PriceCancelAction(),
                        0);
                GameCanvas.inputSystem = GameCanvas.fromInput;
            }
        }
    }
}
