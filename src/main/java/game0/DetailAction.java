package game0;

/**
 * Right key of the item grid: cancels the quantity panel, or closes the grid.
 */
final class DetailAction implements Action {
    private final InventoryScreen2 owner;

    DetailAction(InventoryScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.confirming) {
            // Leaves the quantity panel and unmarks the item.
            ItemInfo2 item = this.owner.getSelectedItem();
            if (item != null) {
                item.countB = 0L;
                item.equipped = false;
            }
            this.owner.confirming = false;
        } else {
            // Closes the grid; ScrollableScreen hands back to the parent after its slide.
            this.owner.active = true;
        }
    }
}
