/*
 * Turns clock readings in milliseconds into whole ticks at a rate taken from STEP_TABLE, carrying
 * the leftover fraction between calls; reset makes the next call start a fresh run.
 */
package game0;

final class TickCounter {
    private boolean started;
    private long firstTime;
    private long lastTime;
    private int remainder;

    static final int[] STEP_TABLE = new int[]{6, 10, 15, 20, 30, 40, 60, 90, 130, 200};

    void reset() {
        this.started = false;
    }

    // Converts elapsed milliseconds into whole ticks, carrying the fractional part over.
    int advance(long now, int detailLevel) {
        if (!this.started) {
            this.started = true;
            this.firstTime = now;
            this.lastTime = now;
            this.remainder = 0;
            return 1;
        }

        // For 300 ms after the first call, calls return 0 but still move lastTime. Gaps are capped
        // at 100 ms. At level 5 (30) a 40 ms gap gives 1200, which is 1 tick with 200 carried.
        long elapsed = now - this.lastTime;
        this.lastTime = now;

        if (now - this.firstTime < 300L) {
            return 0;
        }

        if (elapsed > 100L) {
            elapsed = 100L;
        }

        int level = detailLevel;
        if (detailLevel < 1 || detailLevel > STEP_TABLE.length) {
            level = 5;
        }

        int scaled = this.remainder + (int) elapsed * STEP_TABLE[level - 1];
        int ticks = scaled / 1000;
        this.remainder = scaled - ticks * 1000;
        return ticks;
    }
}
