/*
 * Sends non-blank chat box text through GameClient, clears the box, echoes the text under the
 * player's name and starts the room's flash. Sending happens only while getFlashTimer returns 0.
 */
package game3;

final class NameSubmitAction implements Action {
   private RoomScreen owner;

   NameSubmitAction(RoomScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if (RoomScreen.getFlashTimer(this.owner) == 0) {
         String text = RoomScreen.chatBox.getText();
         if (!text.trim().equals("")) {
            RoomScreen.chatBox.setText("");
            GameClient.getInstance().send(text);
            this.owner.showMessage(TerrainMidlet.myInfo.name, text);
            RoomScreen.startFlash(this.owner);
         }
      }
   }
}
