/*
 * Sends the current counts, then zeroes the owner's five used and count slots, and marks all five
 * available when the player has coins.
 */
package game1;

final class ResetDailyStatsAction implements Action { private Images owner;

	ResetDailyStatsAction(Images owner) { this.owner = owner; }

	@Override
	public final void run() {
		GameProgress.getController().sendStats(Images.getCounts(owner));
		Images.setCoins(owner, TerrainMidlet.myInfo.coins);
		for (int i = 0; i < 5; i++) {
			owner.used[i] = 0;
		}
		if (TerrainMidlet.myInfo.coins > 0L) {
			for (int i = 0; i < 5; i++) {
				owner.available[i] = 1;
			}
		}
		for (int i = 0; i < 5; i++) {
			Images.getCounts(owner)[i] = 0;
			owner.used[i] = 0;
		}
		GameCanvas.clean();
	}
}
