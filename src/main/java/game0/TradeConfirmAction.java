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
        // noneState picks the currency (0 first, 1 second); initialState is the typed quantity.
        GameCanvas.sendDialogWating(Strings.pleaseWait());
        ChatManager.getInstance().sendPurchase((byte) 1, (byte) this.owner.noneState, item.id, this.owner.initialState);
    }
}
