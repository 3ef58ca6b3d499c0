/*
 * Builds a menu of the room's other players, skipping the local player and id -1. Each entry opens
 * that player's options.
 */
package game4;

import java.util.Vector;

final class OpenPlayerListAction implements Callback {
	private RoomScreen room;

	@Override
	public final void run() {
		Vector menuItems = new Vector();
		int i = 0;
		while (i < this.room.players.size()) {
			PlayerData player = (PlayerData) this.room.players.elementAt(i);
			if (player.id != TerrainMidlet.myInfo.id && player.id != -1) {
				menuItems.addElement(new MenuItem2(player.name, new PlayerOptionsAction(player)));
			}
			i++;
		}
		GameCanvas.itemMenu.showMenu(menuItems, 0);
	}

	OpenPlayerListAction(RoomScreen room) {
		this.room = room;
	}
}
