package socket;

/**
 * A connect attempt being timed (socket.io's Manager.open timer, merged by R8): when it fires as
 * BackgroundTaskRunner 25, handle's subscription ends and socket is closed with a timeout error.
 * The app times no connect of its own.
 */
public final class ConnectTimeoutTask {
    public long timeout;
    public EngineSocket.Handle handle;
    public EngineSocket socket;
    public SocketManager manager;
}
