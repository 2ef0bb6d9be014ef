// Stands in for Play core's no-op failure listener: the outcome of a background pack sync is
// deliberately dropped, the next sync tries again.
package callbacks;

import listeners.CompletionListener;
import tasks.RoomData;

public final class IgnoreResult implements CompletionListener {
    public static final IgnoreResult INSTANCE = new IgnoreResult();

    private IgnoreResult() {
    }

    @Override
    public final void onComplete(RoomData task) {
        // nothing to do: a failed or finished sync needs no follow-up here
    }
}
