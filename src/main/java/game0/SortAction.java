package game0;

/**
 * Market: buys the selected item, in the chosen quantity, with the first currency.
 */
final class SortAction implements Action {
    private final ItemListPanel owner;

    SortAction(ItemListPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.owner.getSelectedItem();
        if (item == null) {
            return;
        }
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().requestBoard((byte) 1, (byte) 0, item.weight, this.owner.quantity);
        this.owner.quantityMode = false;
    }
}
