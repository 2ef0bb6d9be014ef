package app.connection;

import android.os.Bundle;

import results.ConnectionStatus;

/**
 * Google Play services' BaseGmsClient CallbackProxy: delivers the outcome of a connection attempt
 * to its client. Status 0 means connected; a success the subclass cannot report becomes status 8
 * (INTERNAL_ERROR).
 */
public abstract class ServiceCallbackTask implements Runnable {
    public final ServiceClient client;
    public final int statusCode;
    public final Bundle resolution;

    public ServiceCallbackTask(ServiceClient client, int statusCode, Bundle resolution) {
        this.client = client;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public abstract void deliverResult(ConnectionStatus status);

    public abstract boolean reportSuccess();

    @Override
    public final void run() {
        if (statusCode == 0) {
            if (!reportSuccess()) {
                deliverResult(new ConnectionStatus(8));
            }
            return;
        }
        deliverResult(new ConnectionStatus(statusCode));
    }
}
