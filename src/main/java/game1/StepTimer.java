/*
 * Turns timestamps into whole steps: the first call returns 1, calls within 300 ms of it return 0,
 * and after that each gap, capped at 100 ms, times intervals[speed - 1] adds thousandths of a
 * step. Leftovers carry over in remainder, and an out-of-range speed uses level 5.
 */
package game1;

// Converts wall-clock ms into discrete movement steps at a speed level (1..10).
final class StepTimer {
    private long startTime;
    private long lastTime;
    private int remainder;
    static final int[] intervals = {6, 10, 15, 20, 30, 40, 60, 90, 130, 200};
    private boolean started;

    void reset() {
        this.started = false;
    }

    int elapsedSteps(long now, int speedLevel) {
        int speed;
        if (!this.started) {
            this.started = true;
            this.startTime = now;
            this.lastTime = now;
            this.remainder = 0;
            return 1;
        }
        long deltaMs = now - this.lastTime;
        this.lastTime = now;
        if (now - this.startTime < 300L) {
            return 0;
        }
        long steps = deltaMs > 100 ? 100 : deltaMs;
        if (speedLevel < 1 || speedLevel > StepTimer.intervals.length) {
            speed = 5;
        } else {
            speed = speedLevel;
        }
        // At speed 3 (15 per ms), a 40 ms gap gives 600: no step, remainder 600; the next 40 ms
        // gives 1200: one step, remainder 200.
        int total = this.remainder + (int) steps * StepTimer.intervals[speed - 1];
        int result = total / 1000;
        this.remainder = total - result * 1000;
        return result;
    }
}
