/*
 * Removes the selected row when its index is in range, then always recomputes the scroll limit.
 */
package game1;

final class RemoveItemAction implements Action {
   private ScrollListHandler owner;

   RemoveItemAction(ScrollListHandler owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      ScrollListScreen screen = this.owner.screen;
      int index = screen.selectedIndex;
      if(index >= 0 && index < screen.items.size()) {
         screen.items.removeElementAt(screen.selectedIndex);
      }

      // Rows are 40 px tall: 10 rows with hieght 320 give 400 - 220 = 180, and short lists give a
      // negative limit.
      screen.maxScroll = screen.items.size() * 40 - (GameCanvas.hieght - 100);
   }
}
