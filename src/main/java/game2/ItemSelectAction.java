/*
 * Sends the selected list entry's id to the game client, then shows a selection dialog; a missing
 * list, short list or null entry does nothing.
 */
package game2;

import java.util.Vector;

// Acts on the currently selected entry of the item list.
final class ItemSelectAction implements Action {

    private ItemListScreen menu;

    ItemSelectAction(ItemListScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        Vector items = menu.items;
        // With 3 items, a selectedIndex of 3 fails this check, since valid indexes run 0 to 2.
        if (items != null && items.size() > menu.selectedIndex) {
            PlayerInfo info = (PlayerInfo) menu.items.elementAt(menu.selectedIndex);
            if (info != null) {
                int i = info.id;
                GameClient.getInstance().selectItem(false, info.id);
                GameCanvas.sendDialog(Strings.selectionText());
            }
        }
    }

}
