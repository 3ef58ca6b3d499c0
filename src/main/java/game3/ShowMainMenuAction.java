/*
 * Delegates to TerrainMidlet.showMainMenu and carries no state of its own.
 */
package game3;

final class ShowMainMenuAction implements Action {

   @Override
   public final void run() {
      TerrainMidlet.showMainMenu();
   }
}
