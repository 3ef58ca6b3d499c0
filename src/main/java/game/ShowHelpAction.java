/*
 * Opens the help display through TerrainMidlet.showHelp when the action runs.
 */
package game;

final class ShowHelpAction implements Action {
   @Override
   public final void run() {
      TerrainMidlet.showHelp();
   }
}
