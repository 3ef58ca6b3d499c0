/*
 * Sends the player id of the selected list entry as a command to the current engine, then shows a
 * confirmation dialog.
 */
package game;

final class DialogSelectTask implements Action {

    private ItemListScreen  menu;

    DialogSelectTask(ItemListScreen obj) {
        menu = obj;
    }

    @Override
    public final void run() {
        if(menu.items != null) {
            // Skips everything when the selected index is at or past the end of the list.
            if(menu.items.size() > menu.selectedIndex) {
                PlayerInfo npc = (PlayerInfo) menu.items.elementAt(menu.selectedIndex);
                if(npc != null) {
                    int param1 = npc.id;
                    Engine.current().sendCommand(false, param1);
                    GameCanvas.sendDialog(Strings.confirmMessage());
                }
            }
        }
    }
}
