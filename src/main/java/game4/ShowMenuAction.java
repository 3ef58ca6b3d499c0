/*
 * Builds the popup for the current ItemListScreen2 entry. The two fixed items always appear, and a
 * recipe option is added first when it applies.
 */
package game4;

import java.util.Vector;

final class ShowMenuAction implements Callback {
   final ItemListScreen2 screen;
   private final MenuItem2 firstItem;
   private final MenuItem2 secondItem;

   ShowMenuAction(ItemListScreen2 screen, MenuItem2 firstItem, MenuItem2 secondItem) {
      this.screen = screen;
      this.firstItem = firstItem;
      this.secondItem = secondItem;
   }

   @Override
   public final void run() {
      Vector items = new Vector();
      // The extra option appears only for entries whose description starts with the special
      // prefix. The option gets this action, so it can reach the screen.
      if (this.screen.currentItem().description.startsWith(Strings.specialPrefix())) {
         items.addElement(new MenuItem2(Strings.specialOptionText(), new RecipeMenuAction(this)));
      }

      items.addElement(this.firstItem);
      items.addElement(this.secondItem);
      GameCanvas.popupMenu.show(items, 0);
   }
}
