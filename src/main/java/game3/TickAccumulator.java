/*
 * Converts wall-clock time into whole ticks. The first call returns 1, and calls within 300 ms of
 * it return 0. After that, each call adds the elapsed time (capped at 100 ms) multiplied by a rate
 * from rateTable. It returns the whole thousands and carries the remainder to the next call.
 */
package game3;

final class TickAccumulator {
    private boolean started;
    private long lastTime;
    private long firstTime;
    private int remainder;
    static final int[] rateTable = {6, 10, 15, 20, 30, 40, 60, 90, 130, 200};

    TickAccumulator() {
    }

    void reset() {
        started = false;
    }

    int accumulate(long now, int scaleIdx) {
        if (!started) {
            started = true;
            firstTime = now;
            lastTime = now;
            remainder = 0;
            return 1;
        }

        long elapsed = now - lastTime;
        lastTime = now;

        if (now - firstTime < 300L) {
            return 0;
        }

        if (elapsed > 100L) {
            elapsed = 100L;
        }

        // A scaleIdx outside the range 1 to 10 falls back to 5, which is a rate of 30.
        int rate = scaleIdx >= 1 && scaleIdx <= rateTable.length ? scaleIdx : 5;

        // For example, rate 30 with 50 ms elapsed adds 1500, which returns 1 tick and carries 500.
        int delta = (int) elapsed * rateTable[rate - 1];
        remainder += delta;

        int ticks = remainder / 1000;
        remainder -= ticks * 1000;

        return ticks;
    }
}
