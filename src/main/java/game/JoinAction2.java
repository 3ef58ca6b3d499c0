/*
 * Shows a room-full dialog when the chosen entry's full flag is set; otherwise it asks the
 * controller to join that entry's id.
 */
package game;

final class JoinAction2 implements Action {
   private final PlayerInfo player;

   JoinAction2(PlayerInfo player) {
      this.player = player;
   }

   @Override
   public final void run() {
      if (this.player.full) {
         GameCanvas.sendDialog(Strings.roomFullText());
      } else {
         GameController.getController().sendJoin(this.player.id);
      }

   }
}
