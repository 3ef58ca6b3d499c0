/*
 * Exits the application through TerrainMidlet.exit when the action runs.
 */
package game;

final class ExitAction implements Action {
   @Override
   public final void run() {
      TerrainMidlet.exit();
   }
}
