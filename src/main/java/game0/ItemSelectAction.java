/*
 * Reacts to a pick in an item list: reads the menu's selected entry as a PlayerData and, when
 * present, updates the chat manager's level state with its active level, then shows a dialog.
 */
package game0;

import java.util.Vector;

final class ItemSelectAction implements Action {

    ItemSelectAction(ItemListScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        Vector items = this.menu.items;
        // The size check keeps elementAt from running past the end of the list; an empty or null
        // list does nothing.
        if (items != null && items.size() > this.menu.selectedIndex) {
            PlayerData item;
            if ((item = (PlayerData)this.menu.items.elementAt(this.menu.selectedIndex)) != null) {
                ChatManager.getInstance().setLevelState(false, item.activeLevel);
                GameCanvas.sendDialog(Strings.getDialogText());
            }

        }
    }

    private ItemListScreen menu;
}
