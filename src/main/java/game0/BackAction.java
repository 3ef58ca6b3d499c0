package game0;

/**
 * A back key. On the level list it returns to the main menu. In the item grid it leaves the
 * quantity panel, keeping the chosen count, or else closes the grid.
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
        } else if (this.grid.confirming) {
            this.grid.confirming = false;
        } else {
            // ScrollableScreen hands back to the parent after its slide.
            this.grid.active = true;
        }
    }
}
