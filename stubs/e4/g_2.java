// Stands in for engine.io's web socket open step (a shrunk lambda, kind 15): tells the listener
// the socket is open, with the response headers.
package e4;

import java.util.Map;

public final class g_2 implements Runnable {
    public final int kind;
    public final j3.a_2 listener;
    public final Map headers;

    public g_2(int kind, j3.a_2 listener, Map headers) {
        this.kind = kind;
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public void run() {
        listener.onOpen(headers);
    }
}
