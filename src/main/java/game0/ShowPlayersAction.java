/*
 * Lists lobby players as menu entries, each of which selects that player, and opens the list.
 * Players at the local player's active level, or at level -1, are left out.
 */
package game0;

import java.util.Vector;

final class ShowPlayersAction implements Action {
   private BattleLobby game;

   ShowPlayersAction(BattleLobby game) {
      this.game = game;
   }

   public final void run() {
      Vector items = new Vector();

      for(int i = 0; i < this.game.players.size(); ++i) {
         PlayerData player = (PlayerData)this.game.players.elementAt(i);
         int level = player.activeLevel;
         if (level != TerrainMidlet.myInfo.activeLevel && level != -1) {
            items.addElement(new MenuItem2(player.name, new SelectUnitAction(player)));
         }
      }

      GameCanvas.scrollList.open(items, 0);
   }
}
