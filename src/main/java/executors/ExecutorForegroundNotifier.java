package executors;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executor;

import futures.SettableResult;
import work.ForegroundDetails;
import work.ForegroundNotifier;

/**
 * WorkManager's WorkForegroundUpdater: does the foreground update on its task executor.
 */
public final class ExecutorForegroundNotifier implements ForegroundNotifier {
    public final Executor taskExecutor;

    public ExecutorForegroundNotifier(Executor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public SettableResult setForegroundAsync(Context context, UUID id, ForegroundDetails foregroundDetails) {
        SettableResult future = new SettableResult();
        taskExecutor.execute(new SelectorRunnable(this, future, id, foregroundDetails, context, 0));
        return future;
    }
}
