package game0;

/**
 * Yes of the equipment shop's buy question: buys the item in the chosen quantity.
 */
final class TradeConfirmAction implements Action {
    private final QuestScreen owner;

    TradeConfirmAction(QuestScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.owner.current;
        if (item == null) {
            return;
        }
        // currency picks the currency (0 first, 1 second); quantity is the typed quantity.
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().sendPurchase((byte) 1, (byte) this.owner.currency, item.id, this.owner.quantity);
    }
}
