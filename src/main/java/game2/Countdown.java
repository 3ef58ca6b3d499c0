/*
 * Runs a one-second turn countdown, draws it on the battle or host screen, and can end the local
 * player's turn. tick must be called repeatedly: it checks wall time and lowers value once per
 * elapsed second while running. reset restores value from the limit given to setLimit and resumes
 * counting. pause and stopTimer halt it.
 */
package game2;

import javax.microedition.lcdui.q;

public final class Countdown {

	/**
	 * Seconds left. It keeps falling below zero while running; with a limit of 30 it reaches -15
	 * after 45 seconds, which is the first value that wakes waiters.
	 */
	public int value;

	private int limit;
	private long startTime = System.currentTimeMillis();
	private boolean running = true;

	public final void reset() {
		value = limit;
		running = true;
	}

	public final void setLimit(byte limit) {
		this.limit = limit;
	}

	public final void paintValue(q g) {
		if (running) {
			if (GameCanvas.cScreen == BattleScreen.instance) {
				Fonts.timerFont.drawString(g, Integer.toString(value), GameCanvas.wdith - 16, (GameCanvas.isTouch ? 25 : 0) + 2, 2);
			}

			if (GameCanvas.cScreen == GameHost.instance) {
				Fonts.timerFont.drawString(g, Integer.toString(value), GameCanvas.wdith - 16, 2, 2);
			}
		}

	}

	public final void stopTimer() {
		if (PlayerData.isMyTurn()) {
			PlayerData.players[BattleScreen.playerIndex].turnActive = false;
			GameClient.getInstance().endTurn();
			running = false;
		}
	}

	public final void tick() {
		// Elapsed time is measured against the last step, so frequent calls do not speed it up,
		// and a long gap between calls still removes only one second.
		if (System.currentTimeMillis() - startTime >= 1000L) {
			startTime = System.currentTimeMillis();
			if (running) {
				value--;
				// once overdue, wake the waiting threads every 5 seconds
				if (value < -10 && value % 5 == 0) {
					Object object = SyncLock.lock;
					synchronized (object) {
						SyncLock.lock.notifyAll();
					}
				}

				// When the battle timer hits exactly zero, any pending action of the local player
				// is cancelled by resetting it to -1.
				if (GameCanvas.cScreen == BattleScreen.instance && value == 0 && PlayerData.getMyPlayer() != null
						&& (PlayerData.getMyPlayer()).pendingAction != -1) {
					PlayerData.getMyPlayer().pendingAction = -1;
				}
			}
		}
	}

	public final void pause() {
		running = false;
	}
}
