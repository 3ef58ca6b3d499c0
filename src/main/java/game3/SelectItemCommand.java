/*
 * Removes the highlighted list entry's item through the client and then shows a confirmation
 * dialog, doing nothing when the list or the entry is absent.
 */
package game3;

import java.util.Vector;

final class SelectItemCommand implements Action {

    private ItemListScreen screen;

    SelectItemCommand(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    @Override
    public final void run() {
        Vector items = screen.items;
        // An index equal to the list size also returns, because elementAt would throw for it.
        if (items == null || items.size() <= screen.selectedIndex) {
            return;
        }
        PlayerInfo playerinfo = (PlayerInfo) screen.items.elementAt(screen.selectedIndex);
        if (playerinfo != null) {
            int i = playerinfo.itemId;
            GameClient.getInstance().removeItem(false, playerinfo.itemId);
            GameCanvas.sendDialog(Strings.confirmMessage());
        }
    }
}
