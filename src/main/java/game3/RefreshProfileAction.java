/*
 * Hands its screen to the static ItemListScreen.leave, where all the work happens.
 */
package game3;

final class RefreshProfileAction implements Action {

   private ItemListScreen screen;


   RefreshProfileAction(ItemListScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      ItemListScreen.leave(this.screen);
   }
}
