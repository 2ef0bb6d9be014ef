package tasks;

/**
 * Runs a continuation on a finished task (DispatchTask actions 16 and 17) and completes result
 * with what it gives. For action 17 the continuation returns a further task, which this then
 * listens to.
 */
public final class ContinuationTask implements SuccessListener, FailureListener, TaskCallback {

    public interface Continuation {
        Object then(TaskResult task) throws Exception;
    }

    public final Continuation continuation;
    public final TaskResult result;

    public ContinuationTask(Continuation continuation, TaskResult result) {
        this.continuation = continuation;
        this.result = result;
    }

    @Override
    public final void onSuccess(Object value) {
        result.setResult(value);
    }

    @Override
    public final void onFailure(Exception e) {
        result.setException(e);
    }

    /**
     * Only a cancelled task is handled here; the success and failure listeners carry the other
     * outcomes.
     */
    @Override
    public final void cancelScheduled(TaskResult task) {
        if (task.canceled) {
            result.cancel();
        }
    }
}
