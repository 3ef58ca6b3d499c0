/*
 * Quits the application through TerrainMidlet.quit when run.
 */
package game3;

final class ExitGameAction implements Action {

   @Override
   public final void run() {
      TerrainMidlet.quit();
   }
}
