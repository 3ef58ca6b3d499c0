/*
 * Sends reset 100 to the server, then marks the current player dirty and resets gold, level, exp
 * and the bonus flag locally.
 */
package game2;

final class ResetPlayerAction implements Action {

	@Override
	public final void run() {
		GameClient.getInstance().sendReset((byte) 100);
		PlayerData.current().dirty = true;
		PlayerData player = PlayerData.current();
		player.gold = 100;
		player.level = 0;
		player.exp = 0;
		player.bonusReady = true;
	}

}
