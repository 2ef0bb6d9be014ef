package socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import app.parser.SocketPacket;
import app.tasks2.DispatchTask;
import app.worker.BackgroundDispatcher;
import packets.Packet;

/**
 * socket.io's Socket (the client of one namespace, merged by R8): events are emitted on the event
 * thread and go out as packets through the engine socket; while disconnected they wait in
 * sendBuffer. The events socket.io reserves for itself are only told to this client's listeners.
 */
public final class SocketClient {
    public static final Logger logger = Logger.getLogger(SocketClient.class.getName());

    /**
     * socket.io's reserved events, by name.
     */
    public static final HashMap<String, Integer> localEvents = new HashMap<>();

    static {
        String[] reserved = {"connect", "connect_error", "connect_timeout", "connecting", "disconnect", "error",
                "reconnect", "reconnect_attempt", "reconnect_failed", "reconnect_error", "reconnecting", "ping", "pong"};
        for (String event : reserved) {
            localEvents.put(event, 1);
        }
    }

    public final EngineSocket engine;
    public final Map<Integer, AckCallback> acks = new HashMap<>();
    public final List<SocketPacket> sendBuffer = new ArrayList<>();
    public int ids;
    public boolean connected;
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<EngineSocket.Listener>> listeners = new ConcurrentHashMap<>();

    public SocketClient(EngineSocket engine) {
        this.engine = engine;
    }

    public final SocketClient on(String event, EngineSocket.Listener listener) {
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
        return this;
    }

    /**
     * A trailing AckCallback in args is the answer callback (DispatchTask kind 22 splits it off).
     */
    public final SocketClient emit(String event, Object... args) {
        BackgroundDispatcher.execute(new DispatchTask(22, this, event, args));
        return this;
    }

    public static void emitLocal(SocketClient client, String event, Object[] args) {
        List<EngineSocket.Listener> eventListeners = client.listeners.get(event);
        if (eventListeners != null) {
            for (EngineSocket.Listener listener : eventListeners) {
                listener.call(args);
            }
        }
    }

    /**
     * The packet goes out as an engine.io message in socket.io's text encoding.
     */
    public final void sendPacket(SocketPacket packet) {
        engine.sendPacket(new Packet(packet.encode(), "message"), null);
    }

    /**
     * Sends what waited while disconnected, in order.
     */
    public final void onConnect() {
        connected = true;
        List<SocketPacket> waiting;
        synchronized (sendBuffer) {
            waiting = new ArrayList<>(sendBuffer);
            sendBuffer.clear();
        }
        for (SocketPacket packet : waiting) {
            sendPacket(packet);
        }
        emitLocal(this, "connect", new Object[0]);
    }
}
