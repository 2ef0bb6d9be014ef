package tasks;

import app.ui2.DispatchTask;

import java.util.concurrent.Executor;

/**
 * One listener waiting on a TaskResult, with the executor it reports on. action is the
 * DispatchTask action that reports it: 18 complete, 19 failure, 20 success, 21 a continuation
 * that returns the next task (payload is the ResultContinuation and listener the TaskResult it
 * completes), and 0 a TaskCallback told directly.
 */
public final class ListenerEntry implements SuccessListener, FailureListener, TaskCallback {

    public final int action;
    public final Executor executor;
    // The lock the report runs under for actions 18 to 20; the continuation for action 21.
    public final Object payload;
    public Object listener;

    public ListenerEntry(int action, Executor executor, Object payload, Object listener) {
        this.action = action;
        this.executor = executor;
        this.payload = payload;
        this.listener = listener;
    }

    public ListenerEntry(Executor executor, TaskCallback callback) {
        this(0, executor, new Object(), callback);
    }

    /**
     * Called once by the task when it completes. A failure listener hears only of a failure, and a
     * success listener only of a success.
     */
    public final void onComplete(TaskResult task) {
        switch (action) {
            case 0:
                executor.execute(() -> {
                    synchronized (payload) {
                        if (listener != null) {
                            ((TaskCallback) listener).cancelScheduled(task);
                        }
                    }
                });
                return;
            case 19:
                if (task.isSuccessful() || task.canceled) {
                    return;
                }
                break;
            case 20:
                if (!task.isSuccessful()) {
                    return;
                }
                break;
            default:
                break;
        }
        executor.execute(new DispatchTask(action, this, task));
    }

    @Override
    public final void onSuccess(Object value) {
        ((TaskResult) listener).setResult(value);
    }

    @Override
    public final void onFailure(Exception e) {
        ((TaskResult) listener).setException(e);
    }

    public final void onCanceled() {
        ((TaskResult) listener).cancel();
    }

    /**
     * Registered on the next task of a continuation: only its cancellation is handled here, as the
     * success and failure listeners carry the other outcomes.
     */
    @Override
    public final void cancelScheduled(TaskResult task) {
        if (task.canceled) {
            onCanceled();
        }
    }
}
