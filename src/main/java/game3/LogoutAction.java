/*
 * Sends account request 1 with -1 and no strings, then closes the given menu and clears the
 * canvas.
 */
package game3;

final class LogoutAction implements Action {

   private ItemMenu menu;


   LogoutAction(ItemMenu menu) {
      this.menu = menu;
   }

   @Override
   public final void run() {
      GameClient.getInstance().sendAccountRequest((byte)1, (byte)-1, null, null);
      this.menu.close();
      GameCanvas.clean();
   }
}
