package game0;

/**
 * Recipe screen key: crafts the shown recipe.
 */
final class ShowDetailAction implements Action {
    private final InventoryScreen owner;

    ShowDetailAction(InventoryScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Offered only for a recipe whose materials are all there; the server answers with -18.
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().sendCraft((byte) 1, this.owner.selectedIndex);
    }
}
