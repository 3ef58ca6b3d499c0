/*
 * Sends the chat panel's text to the server and shows it locally under the player's name. It does
 * this only when the screen's cooldown is zero and the text is not blank.
 */
package game2;

final class ChatSendAction implements Action {
	private CharacterSelectScreen screen;

	ChatSendAction(CharacterSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		if (CharacterSelectScreen.getCooldown(this.screen) == 0) {
			String n = CharacterSelectScreen.touchPanel.getText();
			if (!n.trim().equals("")) {
				CharacterSelectScreen.touchPanel.setText("");
				GameClient.getInstance().sendChat(n);
				screen.showMessage(TerrainMidlet.myInfo.name, n);
				// The cooldown restarts only after a real send, so blank input does not start a
				// new wait.
				CharacterSelectScreen.resetCooldown(this.screen);
			}
		}
	}
}
