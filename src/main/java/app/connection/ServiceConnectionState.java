/*
 * Tracks one service binding for a ConnectionManager and passes its connect and disconnect events
 * on to every registered ServiceConnection. bindService moves state from 2 to 3 and posts a
 * timeout message; onServiceConnected cancels that message and sets 1, while onServiceDisconnected
 * or a failed bind sets 2. Both callbacks lock owner.connections, the same lock
 * ServiceHandlerCallback holds when it unbinds idle entries or forces a timed-out disconnect.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import binding.ServiceBinder;

import java.util.HashMap;

public final class ServiceConnectionState implements ServiceConnection {

    public final ConnectionManager owner;
    public final ConnectionConfig key;

    /**
     * Registered client connections. Only the values are notified, and ServiceHandlerCallback
     * unbinds this entry once the map is empty.
     */
    public final HashMap<ServiceConnection, ServiceConnection> callbacks;


    public int state;


    public IBinder binder;

    public ComponentName componentName;
    public boolean bound;

    public ServiceConnectionState(ConnectionManager manager, ConnectionConfig key) {
        this.owner = manager;
        this.key = key;
        this.callbacks = new HashMap<>();
        this.state = 2;
    }

    public final void bindService(String action) {
        this.state = 3;
        StrictMode.VmPolicy oldVmPolicy = StrictMode.getVmPolicy();
        // On Android 12 and later, StrictMode is relaxed to permit unsafe intent launch for this
        // bind only, and the finally block restores the old policy even if binding throws.
        boolean isAtLeastS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        if (isAtLeastS)
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(oldVmPolicy).permitUnsafeIntentLaunch().build());

        try {
            ConnectionManager connectionManager = this.owner;
            ServiceBinder serviceBinder = connectionManager.binder;
            Context context = connectionManager.context;
            ConnectionConfig connectionStatusConfig = this.key;
            boolean succeeded = serviceBinder.bind(context,action,connectionStatusConfig.getIntent(context),this,connectionStatusConfig.bindFlags);
            this.bound = succeeded;

            if (succeeded) {
                // Message 1 keyed by this config fires after retryTimeout. If the state is still 3
                // then, ServiceHandlerCallback treats the bind as disconnected.
                Message obtainMessage = this.owner.handler.obtainMessage(1, this.key);
                ConnectionManager connectionManager2 = this.owner;
                connectionManager2.handler.sendMessageDelayed(obtainMessage, connectionManager2.retryTimeout);
            } else {
                // A failed bind returns to state 2 and unbinds anyway; an IllegalArgumentException
                // from that unbind is ignored.
                this.state = 2;
                try {
                    this.owner.binder.unbind(this.owner.context, this);
                } catch (IllegalArgumentException unused) {
                }
            }
        } finally {
            StrictMode.setVmPolicy(oldVmPolicy);
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {

        synchronized (this.owner.connections) {
            this.owner.handler.removeMessages(1, this.key);
            this.binder = binder;
            this.componentName = componentName;

            for (ServiceConnection callback : this.callbacks.values()) {
                callback.onServiceConnected(componentName, binder);
            }

            // The state changes only after every callback has run, all while holding the lock.
            this.state = 1;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {

        synchronized (this.owner.connections) {
            this.owner.handler.removeMessages(1, this.key);
            this.binder = null;
            this.componentName = componentName;

            for (ServiceConnection callback : this.callbacks.values()) {
                callback.onServiceDisconnected(componentName);
            }

            this.state = 2;
        }
    }
}
