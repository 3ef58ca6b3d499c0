package game0;

/**
 * The room's "invite" command: asks the server for the player's friend list, which comes back
 * as message 29 and opens over the room with an invite entry per friend.
 */
final class InviteAction implements Action {
   /** The room the list opens over (ServerMessageHandler.showPlayerSelect picks it up). */
   InviteAction(BattleLobby room) {
   }

   @Override
   public final void run() {
      ChatManager.getInstance().requestFriends();
      GameCanvas.sendDialogWaiting(Strings.pleaseWaitText());
   }
}
