/*
 * Creates the threads for the executors in ThreadPools. Each one is a WorkerThread in a single
 * ThreadGroup named after the prefix, is named prefix-1, prefix-2 and onward, runs at the given
 * priority, and has an uncaught exception handler that logs through ThreadLogger under the
 * thread's name.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    /**
     * Atomic so that concurrent newThread calls never get the same number.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final int priority;
    private final String prefix;
    private final ThreadGroup group;

    public NamedThreadFactory(String prefix, int priority) {
        this.priority = priority;
        this.prefix = prefix;
        this.group = new ThreadGroup(prefix);
    }

    private static void handleUncaught(Thread thread, Throwable error) {
        ThreadLogger.logError(
                thread.getName(),
                error
        );
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new WorkerThread(this, group, runnable);
        thread.setUncaughtExceptionHandler((t, e) -> handleUncaught(t, e));
        thread.setName(prefix + "-" + threadCounter.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }
}
