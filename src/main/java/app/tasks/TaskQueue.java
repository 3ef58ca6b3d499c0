/*
 * Collects tasks posted from any thread and runs them together on update(): lowest priority number
 * first, ties broken by earlier creation time. Posting and draining share the
 * Display.taskQueueLock lock.
 */
package app.tasks;

import java.util.PriorityQueue;

import javax.microedition.lcdui.Display;

public class TaskQueue {
    public static TaskQueue instance = new TaskQueue();

    private static final PriorityQueue<PrioritizedTask> queue = new PriorityQueue<>(10, (c1, c2) -> compareTasks(c1, c2));

    private TaskQueue() {
    }

    public static void runPending() {
        // Drains every queued task in order while holding the Display.taskQueueLock lock.
        synchronized (Display.taskQueueLock) {
            while (!queue.isEmpty()) {
                PrioritizedTask task = queue.poll();
                // A task that posts on this thread re-enters the lock and is run in this same
                // drain; posts from other threads wait until the drain ends.
                task.run();
            }
        }
    }

    /**
     * Queues the task for the next update on the render thread.
     */
    public void post(int priority, Runnable task) {
        synchronized (Display.taskQueueLock) {
            queue.add(new PrioritizedTask(priority, task));
        }
    }

    public void update() {
        runPending();
    }

    private static int compareTasks(PrioritizedTask c1, PrioritizedTask c2) {
        if (c1.priority != c2.priority) {
            return Integer.compare(c1.priority, c2.priority);
        }
        // Tasks created in the same millisecond compare equal, and PriorityQueue gives no order
        // among equals.
        return Long.compare(c1.getCreatedTime(), c2.getCreatedTime());
    }

}
