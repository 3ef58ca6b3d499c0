/*
 * Turns elapsed time into ticks for held input: the first call gives one tick, calls within 300
 * units of it give none, then ticks come at the rateTable rate.
 */
package game4;

final class InputRateCounter {
	static final int[] rateTable = { 6, 10, 15, 20, 30, 40, 60, 90, 130, 200 };

	private boolean started;

	private long firstTime;

	private long lastTime;

	private int remainder;

	void reset() {
		started = false;
	}

	int countTicks(long currentTime, int tickSpeed) {
		if (!started) {
			started = true;
			firstTime = lastTime = currentTime;
			remainder = 0;
			return 1;
		}

		long elapsed = currentTime - lastTime;
		lastTime = currentTime;
		if (currentTime - firstTime < 300) {
			return 0;
		} else if (elapsed > 100) {
			elapsed = 100;
		}

		if (tickSpeed < 1 || tickSpeed > rateTable.length) {
			tickSpeed = 5;
		}

		// Rates are ticks per 1000 units, and the remainder carries over; e.g. speed 5 (rate 30)
		// and elapsed 50 give 1500, so 1 tick with 500 kept.
		int accumulated = remainder + (int) elapsed * rateTable[tickSpeed - 1];
		int ticks = accumulated / 1000;
		remainder = accumulated - (ticks * 1000);
		return ticks;
	}
}
