package engine;

import socket.EngineSocket;

/**
 * The socket a heartbeat step works on (engine.io's ping timers, merged by R8): run as
 * BackgroundTaskRunner 28 it writes a ping, as 27 it closes a socket whose pong did not come.
 */
public final class PingTask {
    public final EngineSocket socket;

    public PingTask(EngineSocket socket) {
        this.socket = socket;
    }
}
