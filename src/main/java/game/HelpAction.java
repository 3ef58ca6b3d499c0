/*
 * Builds a popup menu of every player in the owner's list, leaving out the local player and any
 * entry whose id is -1. Each entry opens that player through ShowPlayerAction.
 */
package game;

import java.util.Vector;

final class HelpAction implements Action {
   private Images owner;

   HelpAction(Images owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      Vector menu = new Vector();

      for (int i = 0; i < this.owner.players.size(); ++i) {
         PlayerInfo player = (PlayerInfo) this.owner.players.elementAt(i);
         if (player.id != TerrainMidlet.myInfo.id && player.id != -1) {
            menu.addElement(new MenuItem(player.name, new ShowPlayerAction(player)));
         }
      }

      GameCanvas.popupMenu.show(menu, 0);
   }
}
