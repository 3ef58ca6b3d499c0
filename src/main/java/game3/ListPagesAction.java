/*
 * Builds a popup menu with one numbered entry for each item of the detail screen. Each entry is
 * bound to a SelectItemAction that carries its own index and this action. An empty item list shows
 * an empty menu.
 */
package game3;

import java.util.Vector;

final class ListPagesAction implements Action {
    final ItemDetailScreen screen;

    ListPagesAction(ItemDetailScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        Vector entries = new Vector();

        // Labels are numbered from 1, the selected index from 0.
        for (int index = 0; index < this.screen.items.size(); ++index) {
            entries.addElement(new MenuItem(Strings.itemLabel() + " " + (index + 1), new SelectItemAction(this, index)));
        }

        GameCanvas.menu.show(entries, 0);
    }
}
