package socket;

/**
 * A scheduled reconnect of manager (socket.io's Manager.reconnect timer, merged by R8), run as
 * BackgroundTaskRunner 26.
 */
public final class ReconnectTimerTask {
    public final SocketManager manager;

    public ReconnectTimerTask(SocketManager manager) {
        this.manager = manager;
    }
}
