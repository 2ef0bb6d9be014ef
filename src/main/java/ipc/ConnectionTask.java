package ipc;

/**
 * Work for a connection on its client's executor. Action 1 sends the requests that queued while
 * the binding was being made.
 */
public final class ConnectionTask implements Runnable {

    public final MessengerConnection connection;
    public final int action;

    public ConnectionTask(MessengerConnection connection, int action) {
        this.connection = connection;
        this.action = action;
    }

    @Override
    public final void run() {
        if (action == 1) {
            connection.sendQueued();
        }
    }
}
