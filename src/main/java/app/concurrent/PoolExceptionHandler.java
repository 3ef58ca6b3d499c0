/*
 * Serves ThreadPools as the rejection handler for its executors and as the uncaught-exception
 * handler for the fork-join workers. A rejected task is dropped without running: silently once the
 * executor is shut down, otherwise after one logged line.
 */
package app.concurrent;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class PoolExceptionHandler implements RejectedExecutionHandler, Thread.UncaughtExceptionHandler {

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        if (executor.isShutdown()) return;
        ThreadLogger.log(
                "Unhandled exception"
        );
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        ThreadLogger.logError(
                "Unhandled exception: " + error.getMessage() + " on thread " + thread,
                error
        );
    }
}
