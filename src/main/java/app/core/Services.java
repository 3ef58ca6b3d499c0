package app.core;

import app.tasks.TaskQueue;

/**
 * Services of the host. MainQueue holds tasks for the render thread; renderFrame runs them.
 */
public class Services {
    public static final TaskQueue MainQueue = TaskQueue.instance;
}
