package game0;

/**
 * A back/select key. On the level list it returns to the main menu. In the item grid it marks the
 * selected item and opens its quantity panel, and in the quantity panel it keeps the chosen count.
 */
final class BackAction implements Action {
    private InventoryScreen2 grid;

    BackAction() {
    }

    BackAction(InventoryScreen2 grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        if (this.grid == null) {
            MainMenu.instance.show();
            return;
        }
        ItemInfo2 item = this.grid.getSelectedItem();
        if (item == null) {
            return;
        }
        if (this.grid.confirming) {
            this.grid.confirming = false;
            return;
        }
        this.grid.countdown = item.countB > 0L ? item.countB : 1L;
        item.countB = this.grid.countdown;
        item.equipped = true;
        this.grid.confirming = true;
    }
}
