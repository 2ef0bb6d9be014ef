package tasks;

import executors.DirectExecutor;

/**
 * Executors shared by the task classes.
 */
public final class ExecutorHolder {
    // Runs each listener at once on the thread that completes the task.
    public static final DirectExecutor direct = new DirectExecutor();

    private ExecutorHolder() {
    }
}
