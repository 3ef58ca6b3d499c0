package game0;

/**
 * Market: buys the selected item, in the chosen quantity, with the second currency.
 */
final class CancelAction4 implements Action {
    private final ItemListPanel owner;

    CancelAction4(ItemListPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.owner.getSelectedItem();
        if (item == null) {
            return;
        }
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().requestBoard((byte) 1, (byte) 1, item.weight, this.owner.quantity);
        this.owner.quantityMode = false;
    }
}
