// Stands in for Google Play services' RuntimeExecutionException: a task failed with the cause.
package app.tasks;

public final class TaskExecutionException extends RuntimeException {

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
