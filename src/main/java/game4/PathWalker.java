/*
 * Once checkPending is set, the object tests the 14 cells around its position; if none is blocked,
 * it drops on each advance until it meets a blocked cell. When expired, it sets GameState.state to
 * 2, spawns seven effects and leaves the notices list.
 */
package game4;

public final class PathWalker {
	public boolean expired;

	public boolean checkPending;

	private boolean blocked;

	private int blockedSteps;

	public int kind, posX, posY;

	public static short[] entryIds;

	public static String[] entryNames;

	public static String[] entryPaths;

	public PathWalker(int k, int x, int y) {
		kind = k;
		posX = x;
		posY = y;
		new DustEffect(x, y, (byte) 1);
	}

	public final void advance() {
		if (expired) {
			GameState.state = 2;
			int[][] stars = GameplayScreen.buildSpawnPoints(posX, posY);
			for (int i = 0; i < 7; i++)
				new DustEffect(stars[0][i], stars[1][i], (byte) 7);
			GameplayScreen.notices.removeElement(this);
		}
		if (checkPending) {
			blocked = true;
			for (int i = 0; i < 14; i++)
				if (MapSpawnManager.isBlocked(posX - 7 + i, posY)) {
					blocked = false;
					blockedSteps = 0;
					break;
				}

			checkPending = false;
		}
		if (blocked) {
			int oldBlockedX = posX;
			int oldBlockedY = posY;
			blockedSteps++;
			// The step grows by one on each call (1, 2, 3 ...), so the drop speeds up.
			posY += blockedSteps;
			next: for (int i = 0; i < 14; i++)
				if (MapSpawnManager.isBlocked(posX - 7 + i, posY)) {
					blocked = false;
					blockedSteps = 0;
					// On landing, the path from traceLine between the old and new positions gives
					// the resting y, if a path is returned.
					int path[] = Bullet.traceLine(oldBlockedX, oldBlockedY,
							posX, posY);
					if (path != null)
						posY = path[1];
					break next;
				}

		}
	}
}
