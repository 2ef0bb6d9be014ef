package tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * A result that completes once: with a value, with an exception, or cancelled. Listeners wait in
 * listenerQueue until then; flushListeners hands the finished task to each of them once, and each
 * one reports on its own executor.
 */
public final class TaskResult {

    public final Object lock = new Object();
    public final ConcurrentLinkedQueue<ListenerEntry> listenerQueue = new ConcurrentLinkedQueue<>();

    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /**
     * A failed task throws its exception wrapped in ExecutionFailure, a cancelled one throws
     * CancellationException.
     */
    public final Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("no result before the task has run");
            }
            if (canceled) {
                throw new CancellationException("the task was cancelled");
            }
            if (exception != null) {
                throw new ExecutionFailure(exception);
            }
            return result;
        }
    }

    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("the task has its outcome already");
            }
            complete = true;
            result = value;
            // Wakes anyone waiting on the lock for the outcome.
            lock.notifyAll();
        }
        flushListeners();
    }

    public final void setException(Exception e) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("the task has its outcome already");
            }
            complete = true;
            exception = e;
            lock.notifyAll();
        }
        flushListeners();
    }

    /**
     * Returns false when the task had already completed; its outcome then stays as it was.
     */
    public final boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
            lock.notifyAll();
        }
        flushListeners();
        return true;
    }

    public final TaskResult addSuccessListener(Executor executor, SuccessListener listener) {
        listenerQueue.add(new ListenerEntry(20, executor, new Object(), listener));
        flushListeners();
        return this;
    }

    public final TaskResult addFailureListener(Executor executor, FailureListener listener) {
        listenerQueue.add(new ListenerEntry(19, executor, new Object(), listener));
        flushListeners();
        return this;
    }

    /**
     * Does nothing until the task is complete. Afterwards each waiting entry is taken off the
     * queue and told once, in the order the entries were added.
     */
    public final void flushListeners() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        ListenerEntry entry;
        while ((entry = listenerQueue.poll()) != null) {
            entry.onComplete(this);
        }
    }
}
