package tasks;

/**
 * Told once the task it was added to completes.
 */
public interface TaskCallback {
    void cancelScheduled(TaskResult task);
}
