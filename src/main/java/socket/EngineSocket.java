package socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import app.ui2.BackgroundTaskRunner;
import engine.PingTask;
import engine.ReadyState;
import packets.Packet;
import threading.EventLoop;

/**
 * The engine socket of the socket client (engine.io's Socket with its Emitter, merged by R8).
 * Packets wait in writeBuffer until the transport takes them; listeners added with on hear what
 * emit reports.
 */
public class EngineSocket {
    public static final Logger LOGGER = Logger.getLogger(EngineSocket.class.getName());

    private static final ScheduledExecutorService HEARTBEAT = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "socket-heartbeat");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ReadyState readyState = ReadyState.OPENING;
    public long pingTimeout;
    public final List<String> writeBuffer = new ArrayList<>();
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<Listener>> callbacks = new ConcurrentHashMap<>();
    private ScheduledFuture<?> pingTimeoutTimer;

    public interface Listener {
        void call(Object... args);
    }

    /** A subscription; destroy removes the listener again. */
    public interface Handle {
        void destroy();
    }

    public final Handle on(final String event, final Listener listener) {
        callbacks.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
        return new Handle() {
            @Override
            public void destroy() {
                List<Listener> listeners = callbacks.get(event);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        };
    }

    public final EngineSocket emit(String event, Object... args) {
        List<Listener> listeners = callbacks.get(event);
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.call(args);
            }
        }
        return this;
    }

    /** Queues a packet; a closing or closed socket drops it. The callback runs once it is queued. */
    public final void sendPacket(String type, Runnable callback) {
        if (readyState == ReadyState.CLOSING || readyState == ReadyState.CLOSED) {
            return;
        }
        synchronized (writeBuffer) {
            writeBuffer.add(type);
        }
        emit("queued", type);
        if (callback != null) {
            EventLoop.post(callback);
        }
    }

    /** Packets queued with their data; writeBuffer lists the type of each as well. */
    public final List<Packet> packets = new ArrayList<>();

    /** Queues a packet with its data, like sendPacket(type, callback). */
    public final void sendPacket(Packet packet, Runnable callback) {
        if (readyState == ReadyState.CLOSING || readyState == ReadyState.CLOSED) {
            return;
        }
        synchronized (writeBuffer) {
            writeBuffer.add(packet.type);
            packets.add(packet);
        }
        emit("queued", packet);
        if (callback != null) {
            EventLoop.post(callback);
        }
    }

    /** Closes once: the heartbeat stops, queued packets are dropped and "close" is emitted. */
    public final void onClose(String reason, Exception desc) {
        if (readyState != ReadyState.OPENING && readyState != ReadyState.OPEN && readyState != ReadyState.CLOSING) {
            return;
        }
        LOGGER.fine("engine socket closed: " + reason);
        if (pingTimeoutTimer != null) {
            pingTimeoutTimer.cancel(false);
        }
        readyState = ReadyState.CLOSED;
        synchronized (writeBuffer) {
            writeBuffer.clear();
            packets.clear();
        }
        emit("close", reason, desc);
    }

    /** Replaces any pending pong deadline with one timeout ms from now (BackgroundTaskRunner 27). */
    public static void schedulePingTimeout(final EngineSocket socket, long timeout) {
        if (socket.pingTimeoutTimer != null) {
            socket.pingTimeoutTimer.cancel(false);
        }
        socket.pingTimeoutTimer = HEARTBEAT.schedule(new Runnable() {
            @Override
            public void run() {
                EventLoop.post(new BackgroundTaskRunner(new PingTask(socket), 27));
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }
}
