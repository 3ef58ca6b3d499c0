/*
 * Builds the room's popup menu from the local player's role and the seats' state, then shows it.
 * When getTurnPlayerId returns the local user, that player gets back, start and option entries,
 * plus kick when others are seated. Info appears for that player, or while the local player is not
 * ready. Settings, help and leave always come last.
 */
package game3;

import java.util.Vector;

final class ShowRoomMenuAction implements Action {
    final RoomScreen screen;

    ShowRoomMenuAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        // Back and start lead the list only for the player that getTurnPlayerId names.
        if (RoomScreen.getTurnPlayerId(this.screen) == TerrainMidlet.myInfo.userId) {
            items.addElement(RoomScreen.getBackButton(this.screen));
            items.addElement(RoomScreen.getStartButton(this.screen));
        }

        MenuItem optionItem = new MenuItem(Strings.hostOptionLabel(), new HostOptionAction(this));
        MenuItem kickItem = new MenuItem("Kick..", new KickAction(this));
        // getOwnIndex must point at an existing seat, or elementAt throws.
        if (!((PlayerInfo)this.screen.players.elementAt(RoomScreen.getOwnIndex(this.screen))).ready || RoomScreen.getTurnPlayerId(this.screen) == TerrainMidlet.myInfo.userId) {
            items.addElement(RoomScreen.getInfoButton(this.screen));
        }

        if (RoomScreen.getTurnPlayerId(this.screen) == TerrainMidlet.myInfo.userId) {
            items.addElement(optionItem);
        }

        if (this.screen instanceof BauCuaTable) {
            items.addElement(new MenuItem("LICH SU BAUCUA", new ShowHistoryAction((BauCuaTable)this.screen)));
        }

        // Whether any seat holds a player other than the local one.
        boolean hasOthers = false;

        for (int index = 0; index < this.screen.players.size(); ++index) {
            int userId = ((PlayerInfo)this.screen.players.elementAt(index)).userId;
            // A userId of −1 marks an empty seat, so it does not count as another player.
            if (userId != TerrainMidlet.myInfo.userId && userId != -1) {
                hasOthers = true;
                break;
            }
        }

        // Ready and players entries need another player seated; kick also needs the local player
        // to be the turn player.
        if (hasOthers) {
            items.addElement(RoomScreen.getReadyButton(this.screen));
        }

        if (hasOthers && RoomScreen.getTurnPlayerId(this.screen) == TerrainMidlet.myInfo.userId) {
            items.addElement(kickItem);
        }

        if (hasOthers) {
            items.addElement(new MenuItem(Strings.playersLabel(), new PlayersAction(this)));
        }

        items.addElement(RoomScreen.getSettingsButton(this.screen));
        items.addElement(RoomScreen.getHelpButton(this.screen));
        items.addElement(RoomScreen.getLeaveButton(this.screen));
        GameCanvas.menu.show(items, 0);
    }
}
