package socket;

/**
 * A scheduled reconnect of manager (socket.io's Manager.reconnect timer, merged by R8), run as
 * BackgroundTaskRunner 26. The app schedules none of its own.
 */
public final class ReconnectTimerTask {
    public SocketManager manager;
}
