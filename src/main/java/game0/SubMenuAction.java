package game0;

/**
 * Market popup entry for bracketed items: shows the recipes that use the item.
 */
final class SubMenuAction implements Action {
    private final ShowOptionsAction owner;

    SubMenuAction(ShowOptionsAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.owner.owner.getSelectedItem();
        if (item == null) {
            return;
        }
        // The recipes arrive as -18 and open over the market.
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().sendCraft((byte) 0, item.id);
    }
}
