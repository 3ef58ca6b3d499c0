/*
 * Runs a task so that nothing it throws leaves run(): the throwable goes to the current thread's
 * uncaught exception handler, if one is returned. For fixed-rate schedules this keeps later runs
 * coming after a failure.
 */
package app.concurrent;

public class SafeRunnable implements Runnable {
    private final Runnable task;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable error) {
            // Hand the error to the current thread's uncaught exception handler
            Thread thread = Thread.currentThread();
            Thread.UncaughtExceptionHandler exHandler = thread.getUncaughtExceptionHandler();
            if (exHandler != null) {
                exHandler.uncaughtException(thread, error);
            }
        }
    }
}
