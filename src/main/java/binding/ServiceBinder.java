package binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds and unbinds service connections for ConnectionManager.
 */
public final class ServiceBinder {

    /**
     * action names the caller of the bind; it is not part of the intent.
     */
    public final boolean bind(Context context, String action, Intent intent, ServiceConnection connection, int flags) {
        return context.bindService(intent, connection, flags);
    }

    public final void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
