/*
 * Asks the platform to open Urls.downloadUrl, then quits the application.
 */
package game3;

final class StartAction2 implements Action {

   @Override
   public final void run() {
      TerrainMidlet.instance.platformRequest(Urls.downloadUrl);
      TerrainMidlet.quit();
   }
}
