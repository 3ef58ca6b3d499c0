/*
 * Opens the scroll list with the two menu items given at construction, in that order. The same
 * item objects are reused on every run.
 */
package game0;

import java.util.Vector;

final class ShowTwoOptionsAction implements Action {
   private final MenuItem2 first;
   private final MenuItem2 second;

   ShowTwoOptionsAction(MenuItem2 first, MenuItem2 second) {
      this.first = first;
      this.second = second;
   }

   public final void run() {
      Vector items;
      (items = new Vector()).addElement(this.first);
      items.addElement(this.second);
      GameCanvas.scrollList.open(items, 0);
   }
}
