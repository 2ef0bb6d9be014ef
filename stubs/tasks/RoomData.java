// Stands in for Play core's Task (shrunk; named tasks.RoomData by ReviewFlowCallback and m1.PlayTask
// in t1.BaseActivity): a result or an exception, set once, reported to the listeners added before or after.
package tasks;

import listeners.CompletionListener;
import queue.ListenerQueue;

public final class RoomData {
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    public final Object listeners = new ListenerQueue();

    public RoomData(int kind) {
    }

    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("no result before the task has run");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public final void setException(Exception e) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("the task has its outcome already");
            }
            complete = true;
            exception = e;
        }
        ((ListenerQueue) listeners).flush(this);
    }

    public final void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("the task has its outcome already");
            }
            complete = true;
            result = value;
        }
        ((ListenerQueue) listeners).flush(this);
    }

    // Reports a completed task to the listeners added since; an open task keeps them waiting.
    public final void notifyListeners() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        ((ListenerQueue) listeners).flush(this);
    }

    public final RoomData addCompleteListener(CompletionListener listener) {
        return addListener(listener);
    }

    public final RoomData addListener(CompletionListener listener) {
        ((ListenerQueue) listeners).add(listener);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        ((ListenerQueue) listeners).flush(this);
        return this;
    }
}
