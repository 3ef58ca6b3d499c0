/*
 * Shows a popup with one entry for each item on the detail screen.
 */
package game1;

import java.util.Vector;

final class PageListAction implements Action {
   final ItemDetailScreen screen;

   PageListAction(ItemDetailScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      Vector list = new Vector<>();

      for(int index = 0; index < this.screen.items.size(); ++index) {
         StringBuilder label = new StringBuilder();
         // Labels count from 1 while PageSelectAction gets the 0-based index, so three items give
         // labels 1, 2, 3 for indexes 0, 1, 2.
         list.addElement(new MenuItem(label.append(Strings.pageLabel()).append(" ").append(index + 1).toString(), new PageSelectAction(this, index)));
      }

      GameCanvas.popupMenu.show(list, 0);
   }
}
