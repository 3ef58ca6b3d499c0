package game0;

/**
 * Left key of the recipe screen: back to the item grid or market it was opened from.
 */
final class InventoryAction implements Action {
    private final InventoryScreen owner;

    InventoryAction(InventoryScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.parent != null) {
            this.owner.parent.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
