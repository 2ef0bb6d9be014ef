// Stands in for Google Play services' Task (shrunk): h() is getResult.
package v3;

import app.tasks.PendingTask;

public class p_2 extends PendingTask {

    public final Object h() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("no result before the task has run");
            }
            if (exception != null) {
                throw new app.tasks.TaskExecutionException(exception);
            }
            return result;
        }
    }
}
