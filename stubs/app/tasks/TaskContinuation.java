// Stands in for Google Play services' Continuation: maps a completed task to a result.
package app.tasks;

public interface TaskContinuation {
    Object then(PendingTask task) throws Exception;
}
