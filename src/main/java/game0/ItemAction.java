package game0;

import java.util.Vector;

/**
 * The item grid's menu: sends the marked items (SendSelectionAction), or marks the selected item
 * and opens its quantity panel (MarkItemAction).
 */
final class ItemAction implements Action {
    private final InventoryScreen2 owner;

    ItemAction(InventoryScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        items.addElement(this.owner.actionButton);
        if (this.owner.getSelectedItem() != null) {
            items.addElement(new MenuItem2(Strings.amountLabel(), new MarkItemAction(this.owner)));
        }
        GameCanvas.scrollList.open(items, 0);
    }
}
