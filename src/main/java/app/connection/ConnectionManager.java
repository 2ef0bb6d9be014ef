package app.connection;

import android.content.Context;
import android.os.Handler;

import binding.ServiceBinder;

import java.util.HashMap;

/**
 * The bindings to Play services that ServiceConnectionState and ServiceHandlerCallback keep, one
 * per ConnectionConfig: a binding still under way after retryTimeout is reported as disconnected.
 * This process has no Play services and makes no manager, so nothing fills it.
 */
public final class ConnectionManager {

    public final HashMap<ConnectionConfig, ServiceConnectionState> connections = new HashMap<>();
    public Context context;
    public Handler handler;
    public final ServiceBinder binder = new ServiceBinder();
    public final long retryTimeout = 5000L;
}
