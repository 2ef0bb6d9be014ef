package app.task;

import app.emoji.CrashReporter;
import app.media.SyncCallback;

/**
 * A callback whose mode decides what it does for its owner. Mode 2 runs on the sync thread after
 * the company step that ServiceStartRunnable queues.
 */
public final class ErrorCallback implements SyncCallback {
    public final Object owner;
    public final int mode;

    public ErrorCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * TaskExecutor calls this only when the step did not throw, so the log line marks a company
     * step that ran to its end, next to the "Sync started" and "Sync ended" lines.
     */
    @Override
    public final void onSynced() {
        switch (this.mode) {
        case 2:
            CrashReporter.instance.log("Company step done");
            return;
        default:
            return;
        }
    }
}
