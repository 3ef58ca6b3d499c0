/*
 * Counts down once per second for turn timing. tick decrements value while running, wakes
 * Sync.lock waiters at multiples of five below -10, and clears the current actor's actionId when
 * the count reaches 0 on the game screen. draw shows the number only on GameScreen or
 * SlotGridScreen. reset restores the base value and resumes the count, and applyTick ends the turn
 * and stops counting once all entities are ready.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class TickCounter2 {

	public int value;

	private int baseValue;

	/**
	 * Starts at construction time, so the first decrement comes at least one second later.
	 */
	private long lastTickTime = System.currentTimeMillis();

	private boolean running = true;

	public final void reset() {
		value = baseValue;
		running = true;
	}

	public final void setBaseValue(byte baseValue) {
		this.baseValue = baseValue;
	}

	public final void draw(Graphics g) {
		if (!running) return;
		if (GameCanvas.cScreen == GameScreen.instance) {
			// On touch the number drops 25 px on the game screen.
			Fonts.timerFont.drawString(g, Integer.toString(value), GameCanvas.screenWidth - 16, (GameCanvas.isTouch ? 25 : 0) + 2, Fonts.CENTER);
		}
		if (GameCanvas.cScreen == SlotGridScreen.instance) {
			Fonts.timerFont.drawString(g, Integer.toString(value), GameCanvas.screenWidth - 16, 2, Fonts.CENTER);
		}
	}

	public final void applyTick() {
		if (Entities.allReady()) {
			Entities.actors[GameScreen.currentUnit].ready = false;
			ChatManager.getInstance().endTurn();
			running = false;
		}
	}

	public final void tick() {
		// Each call removes at most one unit, so calls spaced more than a second apart slow the
		// countdown rather than catching up.
		if (System.currentTimeMillis() - lastTickTime < 1000L) return;
		lastTickTime = System.currentTimeMillis();
		if (running) {
			value--;
			// Past -10, every waiter on Sync.lock is woken at each multiple of five: -15, -20
			// and so on.
			if (value < -10 && value % 5 == 0) {
				synchronized (Sync.lock) {
					Sync.lock.notifyAll();
				}
			}
			if (GameCanvas.cScreen == GameScreen.instance && value == 0
					&& Entities.getCurrent() != null && Entities.getCurrent().actionId != -1) {
				// Reaching zero clears only a pending action (actionId other than -1); the count
				// keeps running negative.
				Entities.getCurrent().actionId = -1;
			}
		}
	}

	public final void stop() {
		running = false;
	}
}
