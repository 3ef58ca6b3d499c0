/*
 * Callback that, when run, calls GameCanvas.clean().
 */
package game4;

final class ClearCanvasAction implements Callback {
   @Override
   public final void run() {
      GameCanvas.clean();
   }
}
