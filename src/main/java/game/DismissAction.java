/*
 * Calls GameCanvas.clean when run and changes no other state.
 */
package game;

final class DismissAction implements Action {
   @Override
   public final void run() {
      GameCanvas.clean();
   }
}
