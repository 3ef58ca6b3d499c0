/*
 * Sends an item request with arguments 1 and -1 and no data, resets the inventory screen's items,
 * then cleans the canvas.
 */
package game0;

final class LogoutAction implements Action {
   private InventoryScreen2 screen;

   LogoutAction(InventoryScreen2 screen) {
      this.screen = screen;
   }

   public final void run() {
      ChatManager.getInstance().sendItemRequest((byte)1, (byte)-1, null, null);
      this.screen.resetItems();
      GameCanvas.clean();
   }
}
