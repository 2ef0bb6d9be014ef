package engine;

import app.ui2.BackgroundTaskRunner;
import socket.EngineSocket;

/**
 * One posted engine socket step (engine.io's Socket lambdas, merged by R8): 0 writes a ping packet
 * and emits "ping" once it is queued (BackgroundTaskRunner's default branch), 1 closes the socket.
 */
public final class EngineTask implements Runnable {
    public final EngineSocket socket;
    public final int action;

    public EngineTask(EngineSocket socket, int action) {
        this.socket = socket;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                socket.sendPacket("ping", new BackgroundTaskRunner(this, 24));
                return;
            default:
                if (socket.readyState == ReadyState.OPENING || socket.readyState == ReadyState.OPEN) {
                    socket.readyState = ReadyState.CLOSING;
                    socket.onClose("closed by the client", null);
                }
        }
    }
}
