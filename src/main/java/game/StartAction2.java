/*
 * Asks the platform to open Urls.link, then exits the application.
 */
package game;

final class StartAction2 implements Action {
   @Override
   public final void run() {
      TerrainMidlet.instance.platformRequest(Urls.link);
      TerrainMidlet.exit();
   }
}
