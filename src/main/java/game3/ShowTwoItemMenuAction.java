/*
 * Opens a popup listing the two stored menu items in construction order, building a new Vector on
 * each run.
 */
package game3;

import java.util.Vector;

final class ShowTwoItemMenuAction implements Action {

   private final MenuItem first;
   private final MenuItem second;


   ShowTwoItemMenuAction(MenuItem first, MenuItem second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      Vector items;
      (items = new Vector()).addElement(this.first);
      items.addElement(this.second);
      GameCanvas.popupMenu.showItems(items, 0);
   }
}
