package game0;

/**
 * Friend list menu entry: joins the selected friend's room.
 */
final class OpenItemAction implements Action {
    private final ItemListScreen owner;

    OpenItemAction(ItemListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.items == null || this.owner.selectedIndex < 0 || this.owner.selectedIndex >= this.owner.items.size()) {
            return;
        }
        // Joins the room the selected friend plays in.
        new ConfirmJoinAction((PlayerData) this.owner.items.elementAt(this.owner.selectedIndex)).run();
    }
}
