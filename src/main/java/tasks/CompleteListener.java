package tasks;

/**
 * Told once a task completes, whatever the outcome.
 */
public interface CompleteListener {
    void onComplete(TaskResult task);
}
