// Stands in for Play core's ReviewManager: holds the review client and the main-thread handler that
// the review result is reported on (ReviewFlowCallback reads it as second).
package app.messaging;

import android.os.Handler;
import android.os.Looper;

import b4.ReviewClient;

public final class ReviewHelper {
    public final Object client;
    public final Object second = new Handler(Looper.getMainLooper());

    public ReviewHelper(ReviewClient client) {
        this.client = client;
    }
}
