package game0;

/**
 * Centre key of the item shop: leaves the quantity panel, or closes the shop.
 */
final class ShopBuyAction implements Action {
    private final ShopScreen2 owner;

    ShopBuyAction(ShopScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.selecting) {
            // Back from the quantity panel to the grid, dropping the pending counts.
            this.owner.selecting = false;
            ShopScreen2.resetCounts();
        } else {
            // Closes the shop panel; ScrollableScreen hands back to the parent.
            this.owner.active = true;
        }
    }
}
