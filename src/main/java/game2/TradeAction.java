/*
 * Asks the server to trade with this player by id; if the player is locked, a dialog is shown
 * instead.
 */
package game2;

final class TradeAction implements Action {

	private final PlayerInfo info;

	TradeAction(PlayerInfo info) {
		this.info = info;
	}

	@Override
	public final void run() {
		if (this.info.locked) {
			GameCanvas.sendDialog(Strings.locked());
			return;
		}
		GameClient.getInstance().trade(this.info.id);
	}
}
