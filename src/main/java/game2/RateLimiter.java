/*
 * Converts elapsed time into a whole number of allowed actions. Each tick adds min(gap, 100) times
 * thresholds[level-1] to a running remainder and returns how many thousands it holds. The first
 * tick returns 1 and starts the clock; reset makes the next tick first again.
 */
package game2;

/**
 * 限流器：把两次调用之间经过的时间按级别累积成可执行的次数。
 */
final class RateLimiter {
    /**
     * 各级别每 1000 个时间单位允许的次数
     */
    static final int[] thresholds = {6,10,15,20,30,40,60,90,130,200};

    private boolean started;
    private int remainder;
    private long lastTime;
    private long firstTime;

    void reset() {
        started = false;
    }

    /**
     * @param now 当前时间
     * @param level 级别，超出 1..thresholds.length 时按 5 处理
     * @return 本次可执行的次数
     */
    int tick(long now, int level) {
        long diff;
        long step;
        int total;
        int gather;

        if (!started) {
            started = true;
            lastTime = firstTime = now;
            remainder = 0;
            return 1;
        }

        diff = now - lastTime;
        // lastTime also moves during the first 300 units, so time passed then is never counted.
        lastTime = now;

        if (now - firstTime < 300L) {//启动后 300 内不执行
            return 0;
        }

        //单次间隔最多计 100
        step =  diff > 100 ? 100 : diff;
        if (level < 1 || level > thresholds.length) {
            level = 5;
        }

        //不足 1000 的部分留到下次
        total = (int) step * thresholds[level-1] + remainder ;
        gather = (int) (total / 1000);
        remainder = total - gather * 1000;
        return gather;
    }
}
