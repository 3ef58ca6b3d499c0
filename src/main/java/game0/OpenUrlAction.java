/*
 * Asks the platform to open the loading screen's file name, then exits the app.
 */
package game0;

final class OpenUrlAction implements Action {
   public final void run() {
      TerrainMidlet.instance.platformRequest(LoadingScreen.fileName);
      TerrainMidlet.exitApp();
   }
}
