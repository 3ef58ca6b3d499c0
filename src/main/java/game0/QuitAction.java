/*
 * Quits by calling the midlet's exit routine, with the same effect as ExitAppAction.
 */
package game0;

final class QuitAction implements Action {
   public final void run() {
      TerrainMidlet.exitApp();
   }
}
