package tasks;

/**
 * Thrown by TaskResult.getResult for a task that failed; the cause is the task's exception.
 */
public final class ExecutionFailure extends RuntimeException {
    public ExecutionFailure(Throwable cause) {
        super(cause);
    }
}
