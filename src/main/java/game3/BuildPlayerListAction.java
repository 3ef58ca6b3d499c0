/*
 * Fills a popup with one entry per player in the room screen's list, skipping the local player and
 * any entry whose id is -1. Choosing an entry runs a PlayerMenuAction for that player.
 */
package game3;

import java.util.Vector;

final class BuildPlayerListAction implements Action {

   private RoomScreen screen;


   BuildPlayerListAction(RoomScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      Vector items = new Vector();

      for(int i = 0; i < this.screen.players.size(); ++i) {
         PlayerInfo player;
         int id;
         if((id = (player = (PlayerInfo)this.screen.players.elementAt(i)).id) != TerrainMidlet.myInfo.id && id != -1) {
            items.addElement(new MenuItem(player.name, new PlayerMenuAction(player)));
         }
      }

      GameCanvas.popupMenu.showItems(items, 0);
   }
}
