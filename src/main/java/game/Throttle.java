package game;

/**
 * Fixed-point time-throttling accumulator.
 * <p>
 * Usage:
 * <pre>
 *   Throttle t = new Throttle();
 *   int steps = t.advance(System.currentTimeMillis(), 6);
 *   while (steps-- > 0) { ...one action... }
 * </pre>
 * <p>
 * The first call always returns 1 (one initial step). Calls made within
 * 300 ms of the first one return 0. Delta is clamped to 100 ms per call.
 * Rate is set by the {@code multipliers} table.
 */
final class Throttle {

    static final int[] multipliers =
            {6, 10, 15, 20, 30, 40, 60, 90, 130, 200};
    private boolean started;
    private long    firstTime;
    private long    lastTime;
    private int     remainder; // fractional step remainder, in thousandths

    void reset() {
        this.started = false;
    }

    /**
     * Advances the accumulator and returns how many steps should execute now.
     */
    int advance(long now, int saveSlot) {
        if (!this.started) {
            this.started   = true;
            this.firstTime = now;
            this.lastTime  = now;
            this.remainder = 0;
            return 1;
        }

        long delta     = now - this.lastTime;
        this.lastTime  = now;

        // Calls in the first 300 ms return 0 but still move lastTime forward, so that time is
        // never paid back later.
        if (now - this.firstTime < 300L) return 0;

        // After a long pause the clamp caps one call at 100*200/1000 = 20 steps.
        if (delta > 100L) delta = 100L;

        int idx = saveSlot;
        // Slots 1 to 10 pick a multiplier. Any other value uses slot 5, a multiplier of 30.
        if (idx < 1 || idx > multipliers.length) idx = 5;
        // Steps are ms times multiplier over 1000, with the leftover carried. For example,
        // remainder 400, delta 50 and multiplier 30 give 1900, which is 1 step with 900 kept.
        int numerator   = this.remainder + (int) delta * multipliers[idx - 1];
        int steps       = numerator / 1000;
        this.remainder  = numerator - steps * 1000;


        return steps;
    }
}
