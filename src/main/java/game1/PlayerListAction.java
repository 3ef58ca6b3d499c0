/*
 * Shows a menu with one PlayerMenuAction entry for each slot in the CharacterSelectScreen,
 * skipping the local player and slots whose id is -1.
 */
package game1;

// Referenced classes of package game1:
// Action, CharacterSelectScreen, PlayerInfo, TerrainMidlet, 
// MenuItem, PlayerMenuAction, GameCanvas

final class PlayerListAction implements Action {

    @Override
    public final void run() {
        java.util.Vector vector = new java.util.Vector();
        // slots is expected to hold only PlayerInfo objects; the cast fails for anything else.
        for (int i = 0; i < game.slots.size(); i++) {
            PlayerInfo items = (PlayerInfo) game.slots.elementAt(i);
            if (items.id != TerrainMidlet.myInfo.id && items.id != -1) {
                vector.addElement(new MenuItem(items.name, new PlayerMenuAction(items)));
            }
        }
        GameCanvas.menu.showItems(vector, 0);
    }

    PlayerListAction(CharacterSelectScreen cssreen) {
        game = cssreen;
    }

    private CharacterSelectScreen game;
}
