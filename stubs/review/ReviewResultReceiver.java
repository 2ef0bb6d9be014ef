// Stands in for Play core's receiver of the review dialog's result: whatever the dialog reports, the
// review flow's task completes (the API never says whether a review was left).
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import listeners.TaskSource;

public final class ReviewResultReceiver extends ResultReceiver {
    public final TaskSource source;

    public ReviewResultReceiver(Handler handler, TaskSource source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        if (!source.task.complete) {
            source.setResult(null);
        }
    }
}
