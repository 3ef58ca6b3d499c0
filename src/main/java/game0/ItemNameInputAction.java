/*
 * Opens the shared input dialog asking for a name for the player selected in the list. Nothing
 * opens when the index is out of range, and a busy message is shown instead while the delay timer
 * is running.
 */
package game0;

final class ItemNameInputAction implements Action {
    final ItemListScreen screen;

    ItemNameInputAction(ItemListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ItemListScreen listScreen = this.screen;
        int idx = listScreen.selectedIndex;
        if (idx >= 0 && idx < listScreen.items.size()) {
            if (GameCanvas.delayTimer > 0) {
                GameCanvas.sendDialog(Strings.busyText());
            } else {
                PlayerData player = (PlayerData)listScreen.items.elementAt(listScreen.selectedIndex);
                GameCanvas.fromInput.open(Strings.enterNamePrompt() + player.name + ":", new ItemNameConfirmAction(this), new CleanScreenAction(), 0);
                // Routing input to the dialog makes ItemNameConfirmAction run on confirm and
                // CleanScreenAction run on cancel.
                GameCanvas.inputSystem = GameCanvas.fromInput;
            }
        }
    }
}
