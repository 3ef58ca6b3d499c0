/*
 * Holds one process-wide set of executors (a worker pool, a scheduler and a fork-join pool),
 * reached through static helpers on the getInstance() object. init() must run first, because
 * execute and schedule dereference fields that stay null until createPools sets them. Every
 * submitted task is wrapped in SafeRunnable, and a purge of cancelled tasks from both executor
 * queues repeats every five minutes.
 */
package app.concurrent;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    /**
     * Half the milliseconds left before System.nanoTime() plus a delay would overflow a long,
     * taken once at class load; clampDelay rejects anything above it.
     */
    private static final long maxDelayMillis = TimeUnit.NANOSECONDS.toMillis(Long.MAX_VALUE - System.nanoTime()) / 2;
    private ScheduledThreadPoolExecutor scheduler;
    private ThreadPoolExecutor workers;
    private ForkJoinPool forkJoinPool;

    ThreadPools() {
    }

    public static void execute(Runnable command) {
            ThreadPools.getInstance().workers.execute(new SafeRunnable(command));

    }

    public static ThreadPools getInstance() {
        return ThreadPoolsHolder.INSTANCE;
    }

    public static void init(int parallelism, int threadCount) {
        synchronized (ThreadPools.class) {
            ThreadPools instance = ThreadPools.getInstance();
            // scheduler doubles as the created flag, so later init calls are ignored whatever
            // their arguments; the class lock stops two threads from both creating pools.
            if (instance.scheduler == null) {

                instance.createPools(parallelism, threadCount);
            }

        }
    }

    private void createPools(int maxFixedWorkerGroup, int maxScheduledWorkerGroup) {
        final PoolExceptionHandler exceptionHandler = new PoolExceptionHandler();
        // With the unbounded queue, tasks beyond the core threads wait in the queue instead of
        // starting more threads.
        this.workers = new ThreadPoolExecutor(maxFixedWorkerGroup, Integer.MAX_VALUE,
                5L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("ThreadPoolExecutor", Thread.NORM_PRIORITY), exceptionHandler);
        this.scheduler = new ScheduledThreadPoolExecutor(maxScheduledWorkerGroup, new NamedThreadFactory("ScheduledThreadPool", Thread.NORM_PRIORITY), exceptionHandler);
        // Cancelled scheduled tasks leave the scheduler's queue at once.
        this.scheduler.setRemoveOnCancelPolicy(true);
        this.forkJoinPool = new ForkJoinPool(maxFixedWorkerGroup, ForkJoinPool.defaultForkJoinWorkerThreadFactory, exceptionHandler, false);
        // Must follow scheduler creation, since schedule() reaches the scheduler through
        // getInstance(), the same instance init is filling.
        this.schedulePurge();

    }

    private void purgePools() {

        this.scheduler.purge();

        this.workers.purge();

    }

    /**
     * Times are in milliseconds. A delay above the cap returns null and schedules nothing. A
     * period above the cap, or of 0 or below, runs the task once. Negative delays become 0.
     */
    public static ScheduledFuture schedule(Runnable task, long delay, long period) {
        long clampedDelay = clampDelay(delay);
        if (clampedDelay == -1L) {
            return null;
        }
        long clampedPeriod = clampDelay(period);
        if (clampedPeriod == -1L || clampedPeriod == 0L) {
            return ThreadPools.getInstance().scheduler.schedule(new SafeRunnable(task), clampedDelay, TimeUnit.MILLISECONDS);
        } else {
            return ThreadPools.getInstance().scheduler.scheduleAtFixedRate(new SafeRunnable(task), clampedDelay, clampedPeriod, TimeUnit.MILLISECONDS);
        }
    }

    private void schedulePurge() {
        ThreadPools.schedule(() -> purgePools(), 300000L, 300000L);
    }

    /**
     * Returns -1 above maxDelayMillis, otherwise the value floored at 0: -50 gives 0, 1000 gives
     * 1000, and Long.MAX_VALUE gives -1.
     */
    private static long clampDelay(long value) {
        long clamped = Math.max(0L, Math.min(maxDelayMillis, value));
        return value > clamped ? -1 : clamped;
    }
}
