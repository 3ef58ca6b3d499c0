package game0;

/**
 * Second key of the item grid's result message (InventoryScreen2.showMessage): closes it.
 */
final class ErrorAction implements Action {
    private final InventoryScreen2 owner;

    ErrorAction(InventoryScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        // Back to the grid with nothing marked any more.
        this.owner.confirming = false;
    }
}
