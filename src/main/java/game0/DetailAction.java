package game0;

/**
 * Right key of the item grid: shows the selected item's name and bonuses.
 */
final class DetailAction implements Action {
    private final InventoryScreen2 owner;

    DetailAction(InventoryScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemInfo2 item = this.owner.getSelectedItem();
        if (item != null) {
            GameCanvas.sendDialog(item.name + " " + this.owner.selectedExtras);
        }
    }
}
