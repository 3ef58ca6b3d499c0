/*
 * Builds and shows the room's popup menu, choosing entries by whether the local player owns the
 * room, is ready, and shares the room with anyone else.
 */
package game4;

import java.util.Vector;

final class RoomMenuAction implements Callback {
	final RoomScreen room;

	RoomMenuAction(RoomScreen room) {
		this.room = room;
	}

	@Override
	public final void run() {
		boolean hasOtherPlayers = false;
		final Vector<MenuItem2> vector = new Vector<MenuItem2>();
		// Owner-only help and back entries come first so they head the list.
		if (RoomScreen.getOwnerId(this.room) == TerrainMidlet.myInfo.id) {
			vector.addElement(RoomScreen.getHelpCommand(this.room));
			vector.addElement(RoomScreen.getBackCommand(this.room));
		}
		final MenuItem2 serverItem = new MenuItem2(Strings.serverMenuLabel(), new ServerMenu(this));
		final MenuItem2 kickItem = new MenuItem2("Kick..", new KickAction(this));
		// The owner always gets the start command, others only while not ready; getMyIndex must
		// point at a valid players entry.
		if (!((PlayerData) this.room.players.elementAt(RoomScreen.getMyIndex(this.room))).ready
				|| RoomScreen.getOwnerId(this.room) == TerrainMidlet.myInfo.id) {
			vector.addElement(RoomScreen.getStartCommand(this.room));
		}
		if (RoomScreen.getOwnerId(this.room) == TerrainMidlet.myInfo.id) {
			vector.addElement(serverItem);
		}
		// Only BauCuaTable rooms get the history entry.
		if (this.room instanceof BauCuaTable) {
			vector.addElement(new MenuItem2("LICH SU BAUCUA",
					new OpenHistoryAction((BauCuaTable) this.room)));
		}
		// Looks for any player whose id is neither ours nor -1; the first one found ends the scan.
		for (int i = 0; i < this.room.players.size(); ++i) {
			final int playerId = ((PlayerData) this.room.players.elementAt(i)).id;
			if (playerId != TerrainMidlet.myInfo.id && playerId != -1) {
				hasOtherPlayers = true;
				break;
			}
		}
		// Exit, the owner's kick entry and the players menu all require someone else present.
		if (hasOtherPlayers) {
			vector.addElement(RoomScreen.getExitCommand(this.room));
		}
		if (hasOtherPlayers && RoomScreen.getOwnerId(this.room) == TerrainMidlet.myInfo.id) {
			vector.addElement(kickItem);
		}
		if (hasOtherPlayers) {
			vector.addElement(new MenuItem2(Strings.playersMenuLabel(), new PlayersMenuAction(this)));
		}
		// These three are always appended, so a ready non-owner who is alone sees only options,
		// kick and select.
		vector.addElement(RoomScreen.getOptionsCommand(this.room));
		vector.addElement(RoomScreen.getKickCommand(this.room));
		vector.addElement(RoomScreen.getSelectCommand(this.room));
		GameCanvas.popupMenu.show(vector, 0);
	}
}
