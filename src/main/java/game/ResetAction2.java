/*
 * Finishes the current round in GameState3, then cleans up the game canvas.
 */
package game;

final class ResetAction2 implements Action {
   @Override
   public final void run() {
      GameState3.finishRound();
      GameCanvas.clean();
   }
}
