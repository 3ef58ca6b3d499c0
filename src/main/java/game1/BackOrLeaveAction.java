/*
 * Clears the canvas, then goes back in the lobby when no item list is loaded, otherwise re-enters
 * that list.
 */
package game1;

final class BackOrLeaveAction implements Action {
   @Override
   public final void run() {
      perform();
   }

   public final void perform() {
      GameCanvas.clean();
      if(ItemListScreen3.items == null) {
         LobbyMenu.instance.onBackPressed();
      } else {
         ItemListScreen3.instance.onEnter();
      }

   }
}
