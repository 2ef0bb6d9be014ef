package execution;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;

import app.dispatch.TaskRunnable;
import app.messaging.WorkSpec2;
import executors.DirectExecutor;
import futures.SettableResult;
import support.WorkIds;
import work.ExecutionListener;

/**
 * WorkManager's WorkerWrapper: runs the worker of one spec and tells the listener once the result
 * is in. Run it on a background thread.
 */
public final class WorkerRunner implements Runnable {
    public final Worker worker;
    public final WorkSpec2 workSpec;
    public final ExecutionListener listener;
    public final SettableResult resultFuture = new SettableResult();
    /**
     * Stays a failure unless the worker delivers a result.
     */
    public ListenableWorker.Result result = new ListenableWorker.Result.Failure(Data.EMPTY);

    public WorkerRunner(Worker worker, WorkSpec2 workSpec, ExecutionListener listener) {
        this.worker = worker;
        this.workSpec = workSpec;
        this.listener = listener;
    }

    /**
     * Work that is not expedited has no foreground future to wait for, so the one handed to kind 3
     * is already done. Kind 4 runs once the result future completes.
     */
    @Override
    public void run() {
        SettableResult foregroundReady = new SettableResult();
        foregroundReady.set(null);
        resultFuture.addListener(new TaskRunnable(4, this, null), new DirectExecutor());
        new TaskRunnable(3, this, foregroundReady).run();
    }

    /**
     * A Retry result asks for the spec to be scheduled again.
     */
    public void onWorkFinished() {
        listener.onExecuted(WorkIds.generationalId(workSpec), result instanceof ListenableWorker.Result.Retry);
    }
}
