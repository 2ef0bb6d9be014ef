package socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import dispatch.CallbackRunnable;
import engine.ReadyState;

/**
 * The socket client's manager (socket.io's Manager, merged by R8): it owns the engine sockets,
 * reports manager events on every one of them and counts reconnect attempts in backoff.
 */
public final class SocketManager {
    public static final Logger LOGGER = Logger.getLogger(SocketManager.class.getName());

    public boolean skipReconnect;
    public boolean reconnecting;
    public final Backoff backoff = new Backoff();
    public final List<EngineSocket> sockets = new CopyOnWriteArrayList<>();

    /** Reconnect attempts made since the last successful connection. */
    public static final class Backoff {
        public int attempts;
    }

    public final void emitAll(String event, Object... args) {
        for (EngineSocket socket : sockets) {
            socket.emit(event, args);
        }
    }

    /** Opens a new engine socket for the manager and reports the outcome to callback. */
    public final void open(CallbackRunnable callback) {
        EngineSocket socket = new EngineSocket();
        sockets.add(socket);
        socket.readyState = ReadyState.OPEN;
        socket.emit("open");
        callback.call(null);
    }
}
