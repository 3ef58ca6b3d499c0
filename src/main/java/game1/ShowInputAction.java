/*
 * Routes input back to the shared input box without reopening or clearing it.
 */
package game1;

final class ShowInputAction implements Action {
   @Override
   public final void run() {
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
