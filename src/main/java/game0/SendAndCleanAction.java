/*
 * Calls GameScreen.sendAction and then GameCanvas.clean, in that order.
 */
package game0;

final class SendAndCleanAction implements Action {
   public final void run() {
      GameScreen.sendAction();
      GameCanvas.clean();
   }
}
