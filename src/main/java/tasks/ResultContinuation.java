package tasks;

/**
 * Turns the value of a task that succeeded into the next task.
 */
public interface ResultContinuation {
    TaskResult then(Object result) throws Exception;
}
