/*
 * Sends lobby chat only while the owner's timer reads zero and the text is not blank. It clears
 * the box, sends the text, echoes it locally and restarts the timer.
 */
package game0;

final class SendChatCommand implements Action {
  private BattleLobby owner;

  SendChatCommand(BattleLobby owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (BattleLobby.getTimer(this.owner) == 0) {
      String message = BattleLobby.chatBox.getText();
      if (!message.trim().equals("")) {
        BattleLobby.chatBox.setText("");
        ChatManager.getInstance().sendChat(message);
        this.owner.showMessage(TerrainMidlet.myInfo.activeLevel, message);
        BattleLobby.startTimer(this.owner);
      }
    }
  }
}
