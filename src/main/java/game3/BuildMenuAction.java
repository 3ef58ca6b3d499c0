/*
 * Builds the popup menu for an ItemListScreen from its mode and selection. In mode 2 the select
 * command is added only for an in-range selection, preceded by the rank command when the owner is
 * the room screen, and close always comes last. Any other mode shows next followed by info.
 */
package game3;

import java.util.Vector;

final class BuildMenuAction implements Action {

   private ItemListScreen screen;


   BuildMenuAction(ItemListScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      Vector items = new Vector();
      MenuItem lastItem;
      if(this.screen.mode == 2) {
         int index = this.screen.selectedIndex;
         if(index >= 0 && index < this.screen.items.size()) {
            if(this.screen.owner == RoomScreen.instance) {
               items.addElement(this.screen.rankCommand);
            }

            items.addElement(this.screen.selectCommand);
         }

         lastItem = this.screen.closeCommand;
      } else {
         items.addElement(this.screen.nextCommand);
         lastItem = this.screen.infoCommand;
      }

      items.addElement(lastItem);
      GameCanvas.popupMenu.showItems(items, 0);
   }
}
