package playtasks;

import app.ui2.DispatchTask;
import listeners.CompletionListener;
import tasks.RoomData;

import java.util.concurrent.Executor;

/**
 * A listener waiting on a Play core task (tasks.RoomData), with the executor it reports on.
 * action 28 reports every outcome to a CompletionListener, action 29 only a success to a
 * PlaySuccessListener. The app adds none of its own.
 */
public final class PlayListenerEntry implements CompletionListener {

    public int action;
    public Executor executor;
    public final Object lock = new Object();
    public Object listener;

    @Override
    public final void onComplete(RoomData task) {
        if (action != 28 && task.getException() != null) {
            return;
        }
        executor.execute(new DispatchTask(action, this, task));
    }
}
