package socket;

import dispatch.CallbackRunnable;

/**
 * One posted manager step (socket.io's Manager lambdas, merged by R8); 0 opens the manager and
 * reports to callback.
 */
public final class ManagerTask implements Runnable {
    public final int action;
    public final SocketManager manager;
    public final CallbackRunnable callback;

    public ManagerTask(int action, SocketManager manager, CallbackRunnable callback) {
        this.action = action;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                manager.open(callback);
        }
    }
}
