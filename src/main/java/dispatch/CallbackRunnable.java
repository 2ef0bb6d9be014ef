package dispatch;

import java.util.List;

import app.ui2.BackgroundTaskRunner;
import listeners.CompletionListener;
import packs.PackStorage;
import socket.ReconnectTimerTask;
import socket.SocketManager;
import tasks.RoomData;

/**
 * Callbacks merged by R8 from library code. 11: the pack sync finished, so the packs the service
 * no longer serves are deleted from target (a PackStorage). 18: a reconnect attempt of the manager
 * behind target (a BackgroundTaskRunner running a ReconnectTimerTask) finished.
 */
public final class CallbackRunnable implements CompletionListener {
    public final Object target;
    public final int action;

    public CallbackRunnable(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public final void onComplete(RoomData task) {
        // A failed sync leaves the stored packs alone.
        if (action == 11 && task.getException() == null) {
            ((PackStorage) target).removePacks((List<String>) task.getResult());
        }
    }

    /** The outcome of an open; err is null on success. */
    public final void call(Exception err) {
        SocketManager manager = ((ReconnectTimerTask) ((BackgroundTaskRunner) target).target).manager;
        manager.reconnecting = false;
        if (err != null) {
            SocketManager.LOGGER.fine("reconnecting failed");
            manager.emitAll("reconnect_error", err);
        } else {
            SocketManager.LOGGER.fine("reconnected");
            int attempts = manager.backoff.attempts;
            manager.backoff.attempts = 0;
            manager.emitAll("reconnect", attempts);
        }
    }
}
