// Stands in for socket.io's Manager: e whether a reconnect is under way, h its backoff, s the
// sockets by namespace; f tells the listeners of an event, g gives a namespace a new socket id,
// i starts another reconnect attempt. The app makes no manager of its own.
package l6;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Logger;

public final class p_2 {
    public static final Logger t = Logger.getLogger(p_2.class.getName());

    public boolean e;
    public final k6.a_2 h = new k6.a_2();
    public final Map s = new ConcurrentHashMap();
    public final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();
    public String engineId;

    public final void f(String event, Object argument) {
        for (Consumer<Object> listener : new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()))) {
            listener.accept(argument);
        }
    }

    // The socket id of a namespace: the engine id, after "nsp#" for any namespace but "/".
    public final String g(String nsp) {
        String id = ("/".equals(nsp) ? "" : nsp + "#") + engineId;
        x_2 socket = (x_2) s.get(nsp);
        if (socket != null) {
            socket.id = id;
        }
        return id;
    }

    public final void i() {
        if (e) {
            return;
        }
        e = true;
        h.d++;
        t.fine("attempting reconnect");
        f("reconnect_attempt", Integer.valueOf(h.d));
    }
}
