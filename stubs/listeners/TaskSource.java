// Stands in for Play core's TaskCompletionSource (named e4.PlayTaskSource in t1.BaseActivity): the
// producer's side of task.
package listeners;

import tasks.RoomData;

public class TaskSource {
    public final RoomData task = new RoomData(1);

    public final void setResult(Object result) {
        task.setResult(result);
    }

    // trySetException: a task that already completed keeps its outcome.
    public final void fail(Exception e) {
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
        }
        try {
            task.setException(e);
        } catch (IllegalStateException raced) {
            // completed in between: the first outcome stands
        }
    }
}
