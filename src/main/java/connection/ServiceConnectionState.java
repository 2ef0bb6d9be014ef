package connection;

import accounts.AccountAccessor;
import remote.RemoteClient;
import results.ConnectionStatus;

import java.util.Set;

/**
 * What a client connection knows while it binds: connected is set once the service binding is
 * reported (DispatchTask action 13), accountAccessor and scopes once sign-in resolves the account
 * (action 14). The remote service is requested when both have happened. The app makes no
 * connection of its own.
 */
public final class ServiceConnectionState {

    public ApiManager manager;
    public ApiKey apiKey;
    public RemoteClient client;
    public AccountAccessor accountAccessor;
    public Set scopes;
    public boolean connected;

    public final void onFailure(ConnectionStatus result) {
        ClientConnection connection = manager.clients.get(apiKey);
        if (connection != null) {
            connection.onConnectionFailed(result, null);
        }
    }
}
