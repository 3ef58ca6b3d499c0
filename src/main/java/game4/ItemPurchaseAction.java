/*
 * Handles the buy button of a ScrollableMenu by sending a buy request for the selected item's
 * rank, showing a waiting dialog and resetting ItemListScreen3 offsets.
 */
package game4;

// Buy button handler
final class ItemPurchaseAction implements Callback {

    private ScrollableMenu owner;

    ItemPurchaseAction(ScrollableMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A rank of -1 means the entry has nothing to buy, and the click does nothing.
        byte rank = (((MenuItem) owner.items.elementAt(owner.selected)).rank);

        if (rank != -1) {
            Network.getInstance().sendBuy(rank);
            GameCanvas.sendDialogWating(Strings.waitingText());
            ItemListScreen3.backButtonOf = 0;
            ItemListScreen3.copySlotTypes = 0;
            ItemListScreen3.helpButtonOf = 0;
            // The selected entry's sortKey is kept in RoomScreen.mapType.
            RoomScreen.mapType = ((MenuItem) owner.items.elementAt(owner.selected)).sortKey;
        }
    }
}
