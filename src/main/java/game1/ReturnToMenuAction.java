/*
 * Runs the lobby menu's back handling, leaving the current screen.
 */
package game1;

final class ReturnToMenuAction implements Action {
   @Override
   public final void run() {
      LobbyMenu.instance.onBackPressed();
   }
}
