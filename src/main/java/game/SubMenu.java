/*
 * Shows a popup menu with the two items given at construction, in the order they were given.
 */
package game;

import java.util.Vector;

final class SubMenu implements Action {
   private final MenuItem first;
   private final MenuItem second;

   SubMenu(MenuItem first, MenuItem second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      Vector menu = new Vector();
      menu.addElement(this.first);
      menu.addElement(this.second);
      GameCanvas.popupMenu.show(menu, 0);
   }
}
