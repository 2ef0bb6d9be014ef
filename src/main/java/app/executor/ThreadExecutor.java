package app.executor;

import java.util.concurrent.Executor;

/**
 * An Executor over the TaskExecutor singleton: kind 0 posts to the main thread, any other kind
 * runs on the disk I/O pool.
 */
public final class ThreadExecutor implements Executor {

    public final int kind;

    public ThreadExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (kind == 0) {
            TaskExecutor.getInstance().postToMainThread(command);
        } else {
            TaskExecutor.getInstance().executeOnDiskIo(command);
        }
    }
}
