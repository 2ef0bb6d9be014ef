package connection;

import remote.RemoteClient;
import results.ConnectionStatus;

/**
 * One API client held by ApiManager. A failed connection keeps its status and exception, and the
 * client is disconnected.
 */
public final class ClientConnection {

    public final RemoteClient client;
    public ConnectionStatus failure;
    public Exception failureException;

    public ClientConnection(RemoteClient client) {
        this.client = client;
    }

    public final void onConnectionFailed(ConnectionStatus result, Exception e) {
        failure = result;
        failureException = e;
        client.disconnect("Connection failed with status " + result.statusCode);
    }
}
