/*
 * Calls GameCanvas.clean when run and holds no state of its own.
 */
package game3;

final class CleanScreenAction implements Action {

   @Override
   public final void run() {
      GameCanvas.clean();
   }
}
