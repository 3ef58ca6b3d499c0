/*
 * Asks the chat manager to join the target player's active level, or shows a notice instead if
 * that player is already marked selected.
 */
package game0;

final class ConfirmJoinAction implements Action {
   private final PlayerData target;

   ConfirmJoinAction(PlayerData target) {
      this.target = target;
   }

   public final void run() {
      if (this.target.selected) {
         GameCanvas.sendDialog(Strings.alreadySelectedText());
      } else {
         ChatManager.getInstance().joinPlayer(this.target.activeLevel);
      }

   }
}
