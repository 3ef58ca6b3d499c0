/*
 * Builds a scroll list with one entry per element of the inventory screen's items, each bound to a
 * SelectItemAction carrying its index, and opens the list at position 0.
 */
package game0;

import java.util.Vector;

final class BuildListAction implements Action {
    final InventoryScreen menu;

    BuildListAction(InventoryScreen inventoryScreen) {
        this.menu = inventoryScreen;
    }

    @Override
    public final void run() {
        Vector<MenuItem2> items = new Vector<>();
        for (int i = 0; i < menu.items.size(); i++) {
            // Labels count from 1 while the stored index counts from 0, so item 0 shows the label
            // followed by " 1".
            items.addElement(new MenuItem2(Strings.recipeLabel() + " " + (i + 1), new SelectItemAction(this, i)));
        }
        GameCanvas.scrollList.open(items, 0);
    }
}
