/*
 * Shows the ItemListScreen3 wait dialog, then clears that class's static animating flag.
 */
package game4;

final class ResetStateAction implements Callback {
   private ItemListScreen3 screen;

   ResetStateAction(ItemListScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      ItemListScreen3.showWaitDialog();
      ItemListScreen3.animating = false;
   }
}
