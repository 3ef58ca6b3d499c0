/*
 * Sends the action bar's text as chat when the turn timer is zero and the text is not blank.
 */
package game;

final class NameSaveAction implements Action {
	private MapScreen owner;

	NameSaveAction(final MapScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (MapScreen.getTurnTimer(this.owner) == 0) {
			final String text = MapScreen.actionBar.getText();
			// Text is sent untrimmed, then shown locally under the player's id.
			if (!text.trim().equals("")) {
				MapScreen.actionBar.setText("");
				Engine.getInstance().sendMessage(text);
				this.owner.showMessage(TerrainMidlet.myInfo.id, text);
				MapScreen.resetTurnTimer(this.owner);
			}
		}
	}
}
