/*
 * Sends a clan join request with the stored player's id, unless that player is flagged blocked, in
 * which case a dialog is shown instead.
 */
package game3;

final class JoinClanAction implements Action {

   private final PlayerInfo player;


   JoinClanAction(PlayerInfo player) {
      this.player = player;
   }

   @Override
   public final void run() {
      if(this.player.blocked) {
         GameCanvas.sendDialog(Strings.blockedPlayerText());
      } else {
         GameClient.getInstance().joinClan(this.player.id);
      }
   }
}
