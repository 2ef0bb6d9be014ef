package executors;

import android.content.Context;

import androidx.work.Worker;

import java.util.concurrent.Executor;

import app.dispatch.TaskRunnable;
import app.messaging.WorkSpec2;
import futures.SettableResult;
import work.ForegroundNotifier;

/**
 * WorkManager's WorkForegroundRunnable: before an important worker starts, asks it for its
 * foreground details and puts it in the foreground through the notifier. The future completes
 * once that is done, or fails when the worker has no details to give.
 */
public final class ForegroundStarter implements Runnable {
    public final SettableResult future = new SettableResult();
    public final Context context;
    public final WorkSpec2 workSpec;
    public final Worker worker;
    public final ForegroundNotifier notifier;
    public final Executor taskExecutor;

    public ForegroundStarter(Context context, WorkSpec2 workSpec, Worker worker, ForegroundNotifier notifier, Executor taskExecutor) {
        this.context = context;
        this.workSpec = workSpec;
        this.worker = worker;
        this.notifier = notifier;
        this.taskExecutor = taskExecutor;
    }

    /**
     * A Worker gives no foreground details of its own, so kind 2 fails the details future the way
     * WorkManager's default getForegroundInfo does; kind 8 then reports it on the outer future.
     */
    @Override
    public void run() {
        SettableResult foregroundDetails = new SettableResult();
        foregroundDetails.addListener(new TaskRunnable(8, this, foregroundDetails), taskExecutor);
        taskExecutor.execute(new TaskRunnable(2, worker, foregroundDetails));
    }
}
