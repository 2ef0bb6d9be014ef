/*
 * Reports a ServiceClient's connection outcomes to its resultListener: deliverResult passes the
 * given status through, and reportSuccess sends ConnectionStatus.SUCCESS and returns true.
 */
package app.connection;

import results.ConnectionStatus;

public final class ServiceResultCallback extends ServiceCallbackTask {

    public final ServiceClient owner;

    public ServiceResultCallback(ServiceClient client, int statusCode) {
        super(client, statusCode, null);
        this.owner = client;
    }

    @Override
    public final void deliverResult(ConnectionStatus status) {
        ServiceClient client = owner;
        // Throws NullPointerException here if no client was given.
        client.getClass();
        client.resultListener.onResult(status);
        System.currentTimeMillis();
    }

    @Override
    public final boolean reportSuccess() {
        owner.resultListener.onResult(ConnectionStatus.SUCCESS);
        return true;
    }
}
