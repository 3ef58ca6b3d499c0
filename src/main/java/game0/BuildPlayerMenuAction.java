/*
 * Assembles the lobby's player menu from the owner's state and opens it in the shared scroll list.
 * Entries go in a fixed order: the map and exit buttons for the leader, then disconnect, the input
 * entry, a history entry for BauCuaTable lobbies, and three player entries when someone else is
 * seated. The options, kick and leave buttons come last. Nothing is cached, so each run reflects
 * the current seats and leader.
 */
package game0;

import java.util.Vector;

final class BuildPlayerMenuAction implements Action {
    final BattleLobby owner;

    BuildPlayerMenuAction(BattleLobby owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
       Vector items = new Vector();
       // Leader-only entries compare the owner id (getOwnerId) with the local player's activeLevel.
       if (BattleLobby.getOwnerId(this.owner) == TerrainMidlet.myInfo.activeLevel) {
          items.addElement(BattleLobby.getMapButton(this.owner));
          items.addElement(BattleLobby.getExitButton(this.owner));
       }

       // Both items are built up front but added only under the conditions below, so an unused one
       // is simply dropped.
       MenuItem2 inputItem = new MenuItem2(Strings.inputMenuLabel(), new InputPanel(this));
       MenuItem2 kickItem = new MenuItem2("Kick..", new KickAction(this));
       // Disconnect appears when the local player's seat entry is not selected, or when the local
       // player leads; a non-leader whose entry is selected gets no disconnect entry.
       if (!((PlayerData)this.owner.players.elementAt(BattleLobby.getMyIndex(this.owner))).selected || BattleLobby.getOwnerId(this.owner) == TerrainMidlet.myInfo.activeLevel) {
          items.addElement(BattleLobby.getDisconnectButton(this.owner));
       }

       if (BattleLobby.getOwnerId(this.owner) == TerrainMidlet.myInfo.activeLevel) {
          items.addElement(inputItem);
       }

       if (this.owner instanceof BauCuaTable) {
          items.addElement(new MenuItem2("LICH SU BAUCUA", new ShowHistoryAction((BauCuaTable)this.owner)));
       }

       // Set when any seat holds an id that is neither the local player's nor -1; the scan stops
       // at the first such seat.
       boolean hasOthers = false;

       for(int i = 0; i < this.owner.players.size(); ++i) {
          int playerId = ((PlayerData)this.owner.players.elementAt(i)).activeLevel;
          if (playerId != TerrainMidlet.myInfo.activeLevel && playerId != -1) {
             hasOthers = true;
             break;
          }
       }

       if (hasOthers) {
          items.addElement(BattleLobby.getPlayersButton(this.owner));
       }

       if (hasOthers && BattleLobby.getOwnerId(this.owner) == TerrainMidlet.myInfo.activeLevel) {
          items.addElement(kickItem);
       }

       if (hasOthers) {
          items.addElement(new MenuItem2(Strings.playerMenuLabel(), new ShowPlayersAction(this.owner)));
       }

       // These three are appended in every case, so the list always has at least three entries.
       items.addElement(BattleLobby.getOptionsButton(this.owner));
       items.addElement(BattleLobby.getKickButton(this.owner));
       items.addElement(BattleLobby.getLeaveButton(this.owner));
       GameCanvas.scrollList.open(items, 0);
    }
}
