/*
 * Builds the in-room option menu from the room's state and shows it. When the current id is the
 * local player's, back, exit and host options are offered. When another seat is occupied, help and
 * player options are offered, and with both conditions Kick.. as well. A BauCuaTable adds a
 * history entry, and settings, the kick item and start always come last.
 */
package game;

import java.util.Vector;

final class PlayerListCommand implements Action {

	final MapScreen screen;

	PlayerListCommand(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		Vector options = new Vector();
		// getCurrentId matching the local player's id is the test used throughout for the
		// host-only entries.
		if (MapScreen.getCurrentId(this.screen) == TerrainMidlet.myInfo.id) {
			options.addElement(MapScreen.getBackItem(this.screen));
			options.addElement(MapScreen.getExitItem(this.screen));
		}

		MenuCommand kick = new MenuCommand(Strings.hostOptionsLabel(), new HostOptionsCommand(this));
		MenuCommand kickNoMoney = new MenuCommand("Kick..", new KickPlayerCommand(this));
		// The shop entry appears when the player at the turn index isn't ready, or when the local
		// player holds the current id.
		if (!((PlayerInfo) this.screen.players.elementAt(MapScreen.getTurnIndex(this.screen))).ready
				|| MapScreen.getCurrentId(this.screen) == TerrainMidlet.myInfo.id) {
			options.addElement(MapScreen.getShopItem(this.screen));
		}

		if (MapScreen.getCurrentId(this.screen) == TerrainMidlet.myInfo.id) {
			options.addElement(kick);
		}

		if (this.screen instanceof BauCuaTable) {
			options.addElement(new MenuCommand("LICH SU BAUCUA",
					new ShowHistoryCommand((BauCuaTable) this.screen)));
		}

		// true when another player occupies a seat
		boolean canShowHelp = false;
		// Stops at the first seat whose id is neither the local player's nor -1.
		for (int i = 0; i < this.screen.players.size(); i++) {
			int id = ((PlayerInfo) this.screen.players.elementAt(i)).id;
			if (id != TerrainMidlet.myInfo.id && id != -1) {
				canShowHelp = true;
				break;
			}
		}

		if (canShowHelp) {
			options.addElement(MapScreen.getHelpItem(this.screen));
		}

		// Kick.. needs both the current id and another occupied seat.
		if (canShowHelp && MapScreen.getCurrentId(this.screen) == TerrainMidlet.myInfo.id) {
			options.addElement(kickNoMoney);
		}

		if (canShowHelp) {
			options.addElement(new MenuCommand(Strings.playerOptionsLabel(), new PlayerOptionsCommand(this)));
		}

		options.addElement(MapScreen.getSettingsItem(this.screen));
		options.addElement(MapScreen.getKickItem(this.screen));
		options.addElement(MapScreen.getStartItem(this.screen));
		GameCanvas.optionMenu.show(options, 0);
	}
}
