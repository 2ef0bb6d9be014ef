package socket;

/**
 * A connect attempt being timed (socket.io's Manager.open timer, merged by R8): when it fires as
 * BackgroundTaskRunner 25, handle's subscription ends and socket is closed with a timeout error.
 */
public final class ConnectTimeoutTask {
    public final long timeout;
    public final EngineSocket.Handle handle;
    public final EngineSocket socket;
    public final SocketManager manager;

    public ConnectTimeoutTask(long timeout, EngineSocket.Handle handle, EngineSocket socket, SocketManager manager) {
        this.timeout = timeout;
        this.handle = handle;
        this.socket = socket;
        this.manager = manager;
    }
}
