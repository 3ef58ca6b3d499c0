/*
 * Sends the current stat point allocation to the server, then restores the available points and
 * zeroes the allocation and increments for all 5 stats.
 */
package game3;

final class ResetStatsAction implements Action {
	private Sprites sprites;

	ResetStatsAction(Sprites sprites) {
		this.sprites = sprites;
	}

	@Override
	public final void run() {

		GameService.getInstance().sendStatPoints(Sprites.getAllocation(this.sprites));

		// Available points come from the local player's free points, and the 5 stat slots are
		// enabled again only when some remain.
		Sprites.setAvailablePoints(this.sprites, TerrainMidlet.myInfo.freePoints);

		for (int i = 0; i < 5; i++)
		        this.sprites.increments[i] = 0;

		if (TerrainMidlet.myInfo.freePoints > 0L)
		        for (int i = 0; i < 5; i++)
		                this.sprites.enabled[i] = 1;

		for (int i = 0; i < 5; i++) {
		        Sprites.getAllocation(this.sprites)[i] = 0;
		        this.sprites.increments[i] = 0;
		}

		GameCanvas.clean();
	}
}
