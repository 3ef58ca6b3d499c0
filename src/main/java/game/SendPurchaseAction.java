/*
 * Sends the selected menu item's level as a choice, shows a waiting dialog, resets
 * ItemListScreen3's scroll and selection and sets MapScreen.gameMode from the item's sortKey; an
 * item whose level is -1 does nothing.
 */
package game;

final class SendPurchaseAction implements Action {
    private ScrollMenu owner;

    SendPurchaseAction(ScrollMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte itemId = ((MenuItem)this.owner.items.elementAt(this.owner.selectedIndex)).level;
        if (itemId != -1) {
            Engine.getInstance().sendChoice(itemId);
            GameCanvas.sendDialogWating(Strings.waitingMessage());
            ItemListScreen3.scrollOffset = 0;
            ItemListScreen3.scrollTarget = 0;
            ItemListScreen3.selectedIndex = 0;
            MapScreen.gameMode = ((MenuItem)this.owner.items.elementAt(this.owner.selectedIndex)).sortKey;
        }

    }
}
