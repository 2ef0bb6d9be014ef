package socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import app.parser.SocketPacket;
import packets.Packet;

/**
 * socket.io's Socket (the client of one namespace, merged by R8), as the app's merged code reads
 * it: events go out as packets through the engine socket, and while disconnected they wait in
 * sendBuffer; the events socket.io keeps for itself stay with this client. The app makes no
 * client of its own.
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

    public EngineSocket engine;
    public final Map<Integer, AckCallback> acks = new HashMap<>();
    public final List<SocketPacket> sendBuffer = new ArrayList<>();
    public int ids;
    public boolean connected;
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<EngineSocket.Listener>> listeners = new ConcurrentHashMap<>();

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
}
