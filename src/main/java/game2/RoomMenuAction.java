/*
 * Builds the room option menu for a CharacterSelectScreen and shows it in the option menu. The
 * entries depend on whether the local player owns the room, their ready state, whether another
 * player is present, and whether the screen is a BauCuaGame. Help, report and exit are always
 * appended last.
 */
package game2;

import java.util.Vector;

 final class RoomMenuAction implements Action{
	final CharacterSelectScreen screen;
	
	RoomMenuAction(CharacterSelectScreen screen){
		this.screen = screen;
	}
	
	@Override
	public final void run() {
		Vector vector = new Vector();
		// Owner-only entries come first: invite, then start.
		if (CharacterSelectScreen.getOwnerId(screen) == TerrainMidlet.myInfo.id) {
			vector.addElement(CharacterSelectScreen.getInviteButton(
					screen));
			vector.addElement(CharacterSelectScreen.getStartButton(screen));
		}
		// Both items are built up front but added only when the owner checks below pass.
		MenuItem button = new MenuItem(Strings.ownerMenuLabel(),
				new OwnerMenuAction(this));
		MenuItem item11 = new MenuItem("Kick..", new KickMenuAction(
				this));
		// The ready entry appears for the owner, or for a player who is not ready yet. getMyIndex
		// must point at an existing entry in players.
		if (!((PlayerInfo) screen.players.elementAt(
				CharacterSelectScreen.getMyIndex(screen))).ready
				|| CharacterSelectScreen.getOwnerId(screen) == TerrainMidlet.myInfo.id)
			vector.addElement(CharacterSelectScreen.getReadyButton(screen));
		if (CharacterSelectScreen.getOwnerId(screen) == TerrainMidlet.myInfo.id)
			vector.addElement(button);
		if(screen instanceof BauCuaGame){
			vector.addElement(new MenuItem("LICH SU BAUCUA",new ShowHistoryAction((BauCuaGame) screen))) ;
		}
		
		boolean found = false;
		// found becomes true when any slot holds an id other than the local player's and other
		// than -1.
		for (int i = 0; i < screen.players.size(); i++) {
			int id = ((PlayerInfo) screen.players.elementAt(i)).id;
			if (id != TerrainMidlet.myInfo.id && id != -1) {
				found = true;
				break;
			}
		}
		if (found)
			vector.addElement(CharacterSelectScreen.getKickButton(screen));
		// Kick.. needs both another player and ownership, while the kick button and player info
		// need only another player.
		if (found && CharacterSelectScreen.getOwnerId(screen) == TerrainMidlet.myInfo.id)
			vector.addElement(item11);
		if (found)
			vector.addElement(new MenuItem(Strings.playerInfoLabel(),
					new PlayerInfoAction(this)));
		vector.addElement(CharacterSelectScreen.getHelpButton(screen));
		vector.addElement(CharacterSelectScreen.getReportButton(screen));
		vector.addElement(CharacterSelectScreen.getExitButton(screen));
		GameCanvas.optionMenu.show(vector, 0);
	}
}
