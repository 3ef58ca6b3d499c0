/*
 * Asks the server to join the given player's clan, or shows a refusal dialog while that player is
 * in a room.
 */
package game4;

final class JoinClanAction implements Callback {
	private final PlayerData player;

	@Override
	public final void run() {
		if (this.player.inRoom) {
			GameCanvas.sendDialog(Strings.textCannotJoin());
			return;
		}
		Network.getInstance().joinClan(this.player.id);
	}

	JoinClanAction(PlayerData player) {
		this.player = player;
	}
}
