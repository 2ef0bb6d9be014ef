package app.task;

import app.emoji.CrashReporter;
import app.media.SyncCallback;
import app.ui2.DatePickerView;
import app.ui2.ViewUpdateTask;
import app.widget.NumberPickerCallback;

/**
 * A callback whose mode decides what it does for its owner. Mode 2 runs on the sync thread after
 * the company step that ServiceStartRunnable queues.
 */
public final class ErrorCallback implements SyncCallback, NumberPickerCallback {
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

    /**
     * Mode 3: the owner is the ViewUpdateTask (code 12) of a DatePickerView, whose date is taken
     * over from its pickers once the year picker settles.
     */
    @Override
    public final void onValueChanged() {
        if (this.mode == 3) {
            DatePickerView.onDayPicked((DatePickerView) ((ViewUpdateTask) this.owner).target);
        }
    }
}
