package game0;

final class SendChatCommand implements Action {
  private BattleLobby owner;

  SendChatCommand(BattleLobby owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Sends only when the timer is 0 and the text is not blank; the timer then restarts.
    if (BattleLobby.timerOf(this.owner) == 0) {
      String message = BattleLobby.inputField.getText();
      if (!message.trim().equals("")) {
        BattleLobby.inputField.setText("");
        ChatManager.getInstance().sendChat(message);
        this.owner.addMessage(TerrainMidlet.myInfo.activeLevel, message);
        BattleLobby.resetTimer(this.owner);
      }
    }
  }
}
