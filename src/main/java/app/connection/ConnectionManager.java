package app.connection;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import binding.ServiceBinder;

import java.util.HashMap;

/**
 * Shares one service binding per ConnectionConfig among its callers. A binding that is still
 * binding after retryTimeout is reported as disconnected; one that loses its last caller is
 * unbound after unbindDelay unless a new caller comes first (ServiceHandlerCallback).
 */
public final class ConnectionManager {

    public final HashMap<ConnectionConfig, ServiceConnectionState> connections = new HashMap<>();
    public final Context context;
    public final Handler handler;
    public final ServiceBinder binder = new ServiceBinder();
    public final long retryTimeout = 5000L;
    public final long unbindDelay = 5000L;

    public ConnectionManager(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper, new ServiceHandlerCallback(this));
    }

    /**
     * Adds connection to the binding of config, binding it first if needed. Returns whether the
     * binding is made or under way.
     */
    public final boolean bindService(ConnectionConfig config, ServiceConnection connection, String action) {
        synchronized (connections) {
            ServiceConnectionState state = connections.get(config);
            if (state == null) {
                state = new ServiceConnectionState(this, config);
                state.callbacks.put(connection, connection);
                state.bindService(action);
                connections.put(config, state);
            } else {
                // A pending unbind of this binding is called off.
                handler.removeMessages(0, config);
                if (state.callbacks.containsKey(connection)) {
                    throw new IllegalStateException("Trying to bind a GmsServiceConnection that was already connected before.  config=" + config);
                }
                state.callbacks.put(connection, connection);
                if (state.state == 1) {
                    connection.onServiceConnected(state.componentName, state.binder);
                } else if (state.state == 2) {
                    state.bindService(action);
                }
            }
            return state.bound;
        }
    }

    public final void unbindService(ConnectionConfig config, ServiceConnection connection) {
        synchronized (connections) {
            ServiceConnectionState state = connections.get(config);
            if (state == null || !state.callbacks.containsKey(connection)) {
                throw new IllegalStateException("Trying to unbind a connection that is not bound.  config=" + config);
            }
            state.callbacks.remove(connection);
            if (state.callbacks.isEmpty()) {
                handler.sendMessageDelayed(handler.obtainMessage(0, config), unbindDelay);
            }
        }
    }
}
