package app.concurrent;

/**
 * The host's entry to the thread pools: configure once, then post work off the render thread.
 */
public class Threading {
    /**
     * workers runs the posted tasks; scheduled sizes the timer pool. Only the first call counts.
     */
    public static void configure(int workers, int scheduled) {
        ThreadPools.init(workers, scheduled);
    }

    public static void post(Runnable task) {
        ThreadPools.execute(task);
    }
}
