/*
 * Builds and opens a popup menu for the owning ItemListMenu's selected item, listing the two given
 * entries after an optional extra entry.
 */
package game1;

import java.util.Vector;

final class MenuBuildAction implements Action {
    final ItemListMenu owner;
    private final MenuItem first;
    private final MenuItem second;

    MenuBuildAction(ItemListMenu owner, MenuItem first, MenuItem second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Vector choices = new Vector();
        // The extra entry comes first and is added only when the selected description begins with
        // the item prefix. Its action receives this object so it can reach owner.
        if (this.owner.getSelectedItem().description.startsWith(Strings.itemPrefix())) {
            choices.addElement(new MenuItem(Strings.itemActionLabel(), new PrefixedItemAction(this)));
        }
        choices.addElement(this.first);
        choices.addElement(this.second);
        // Opens with the first entry selected, which is the prefixed action when that entry is
        // present.
        GameCanvas.menu.startAt(choices, 0);
    }
}
