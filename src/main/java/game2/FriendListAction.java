/*
 * Builds a popup menu from the character select screen's player list, with one PlayerMenuAction
 * item per other player.
 */
package game2;

import java.util.Vector;

final class FriendListAction implements Action {

	private CharacterSelectScreen screen;

	FriendListAction(CharacterSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		Vector items = new Vector();
		for (int i = 0; i < this.screen.players.size(); i++) {
			PlayerInfo player = (PlayerInfo) this.screen.players
					.elementAt(i);
			// Skips the local player and any entry whose id is -1.
			if ((player.id == TerrainMidlet.myInfo.id) || (player.id == -1)) {
				continue;
			}
			items.addElement(new MenuItem(player.name,
					new PlayerMenuAction(player)));
		}
		GameCanvas.popupMenu.show(items, 0);
	}
}
