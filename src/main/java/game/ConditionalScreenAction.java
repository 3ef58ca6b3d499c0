/*
 * Action that, when run, locks the menu of its stored GameState3 only if GameState2 reports a
 * connection.
 */
package game;

final class ConditionalScreenAction implements Action {
   private GameState3 manager;

   ConditionalScreenAction(GameState3 _manager) {
      this.manager = _manager;
   }

   @Override
   public final void run() {
      // Without a connection, run does nothing.
      if (GameState2.isConnected()) {
         GameState3.lockMenu(this.manager);
      }

   }
}
