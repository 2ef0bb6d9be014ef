// Stands in for Google Play services' Task: its state, read under lock by continuations and
// completion listeners.
package app.tasks;

public class PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;

    /**
     * Completes the task with result; a task already complete keeps its first outcome.
     */
    public final void setResult(Object result) {
        synchronized (lock) {
            if (complete) {
                return;
            }
            this.result = result;
            this.complete = true;
            lock.notifyAll();
        }
    }
}
