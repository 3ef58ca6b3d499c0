/*
 * Sends command 1 with -1 and two nulls, then closes the account screen's chat and cleans up the
 * canvas.
 */
package game;

final class ShowAction implements Action {
   private AccountScreen screen;

   ShowAction(AccountScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      GameController.getController().sendCommand((byte)1,
            (byte) -1, null, null);
      this.screen.closeChat();
      GameCanvas.clean();
   }
}
