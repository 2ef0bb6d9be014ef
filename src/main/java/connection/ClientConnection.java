package connection;

import remote.RemoteClient;
import results.ConnectionStatus;

/**
 * One API client held by ApiManager. A failed connection keeps its status and exception, and the
 * client is disconnected. The app makes none of its own.
 */
public final class ClientConnection {

    public RemoteClient client;
    public ConnectionStatus failure;
    public Exception failureException;

    public final void onConnectionFailed(ConnectionStatus result, Exception e) {
        failure = result;
        failureException = e;
        client.disconnect("refused with status " + result.statusCode);
    }
}
