/*
 * Runs the gameplay turn-end check first, then clears the canvas.
 */
package game3;

final class ClearAndRefreshAction implements Action {

   @Override
   public final void run() {
      GameplayScreen.checkTurnEnd();
      GameCanvas.clean();
   }
}
