/*
 * Pairs a Runnable with a priority and its creation time in milliseconds, the two keys TaskQueue
 * orders by; run() prints and swallows any Exception.
 */
package app.tasks;

public class PrioritizedTask {
    int priority;
    Runnable task;
    long createdTime;

    public PrioritizedTask(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
        this.createdTime = System.currentTimeMillis();
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getPriority() {
        return priority;
    }

    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
