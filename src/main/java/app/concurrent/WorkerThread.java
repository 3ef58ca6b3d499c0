/*
 * Thread made by NamedThreadFactory that logs any Exception its runnable throws; Errors pass on to
 * the uncaught exception handler.
 */
package app.concurrent;

class WorkerThread extends Thread {
    final NamedThreadFactory factory;

    WorkerThread(NamedThreadFactory factory, ThreadGroup group, Runnable runnable) {
        super(group, runnable);
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            super.run();
        } catch (Exception e) {
            ThreadLogger.logError("Unhandled exception: ", e);
        }
    }
}
