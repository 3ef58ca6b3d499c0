/*
 * Cleans up the game canvas when run and does nothing else.
 */
package game;

final class ClearCanvasAction2 implements Action {
   @Override
   public final void run() {
      GameCanvas.clean();
   }
}
