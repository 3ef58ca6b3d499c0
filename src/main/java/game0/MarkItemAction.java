package game0;

/**
 * Marks the item grid's selected item and opens its quantity panel (the grid's menu entry, and a
 * second tap on the item); SendSelectionAction sends the marked items.
 */
final class MarkItemAction implements Action {
    private final InventoryScreen2 grid;

    MarkItemAction(InventoryScreen2 grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.grid.getSelectedItem();
        if (item == null) {
            return;
        }
        this.grid.quantity = item.countB > 0L ? item.countB : 1L;
        item.countB = this.grid.quantity;
        item.equipped = true;
        this.grid.confirming = true;
    }
}
