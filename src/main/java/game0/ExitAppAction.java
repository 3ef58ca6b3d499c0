/*
 * Exits the application through the midlet's exit routine when run.
 */
package game0;

final class ExitAppAction implements Action {
   public final void run() {
      TerrainMidlet.exitApp();
   }
}
