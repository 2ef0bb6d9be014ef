/*
 * Handles the ConnectionManager handler's messages, each carrying a ConnectionConfig key into
 * owner.connections. Message 0 drops an entry that has no callbacks left, unbinding it first if it
 * is bound; message 1 is the bind timeout posted by ServiceConnectionState.bindService. Other
 * codes return false, so the Handler's own handleMessage still runs.
 */
package app.connection;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;

import serialization.ParcelHelper;

public final class ServiceHandlerCallback implements Handler.Callback {

    public final ConnectionManager owner;

    public ServiceHandlerCallback(ConnectionManager connectionManager) {
        this.owner = connectionManager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                synchronized (this.owner.connections) {
                    ConnectionConfig key = (ConnectionConfig) message.obj;
                    ServiceConnectionState connectionState = (ServiceConnectionState) this.owner.connections.get(key);
                    // Entries that still have callbacks are kept, and a key with no entry is
                    // ignored.
                    if (connectionState != null && connectionState.callbacks.isEmpty()) {
                        if (connectionState.bound) {
                            connectionState.owner.handler.removeMessages(1, connectionState.key);
                            ConnectionManager manager = connectionState.owner;
                            manager.binder.unbind(manager.context, connectionState);
                            connectionState.bound = false;
                            connectionState.state = 2;
                        }
                        this.owner.connections.remove(key);
                    }
                }
                return true;
            case 1:
                synchronized (this.owner.connections) {
                    ConnectionConfig key2 = (ConnectionConfig) message.obj;
                    ServiceConnectionState connectionState2 = (ServiceConnectionState) this.owner.connections.get(key2);
                    // Only a bind still pending at state 3 is timed out; a connection that already
                    // reported in has removed this message or changed the state.
                    if (connectionState2 != null && connectionState2.state == 3) {
                        String.valueOf(key2);
                        new Exception();
                        ComponentName componentName = connectionState2.componentName;
                        if (componentName == null) {
                            key2.getClass();
                        }

                        // When no component name was ever reported, one is built from the key's
                        // package name and the class name unknown.
                        if (componentName == null) {
                            String str = key2.packageName;
                            ParcelHelper.checkNotNull(str);
                            componentName = new ComponentName(str, "unknown");
                        }

                        // This call takes the connections lock again, which Java allows because
                        // monitors are reentrant; the entry stays in the map at state 2.
                        connectionState2.onServiceDisconnected(componentName);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
