// Stands in for Google Play services' OnCompleteListener: told when a task completes.
package app.tasks;

public interface TaskCompletionListener {
    void onComplete(PendingTask task);
}
