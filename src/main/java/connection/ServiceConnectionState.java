package connection;

import accounts.AccountAccessor;
import remote.RemoteClient;
import results.ConnectionStatus;

import java.util.Set;

import app.ui2.DispatchTask;

/**
 * What a client connection knows while it binds: connected is set once the service binding is
 * reported (DispatchTask action 13), accountAccessor and scopes once sign-in resolves the account
 * (action 14). The remote service is requested when both have happened.
 */
public final class ServiceConnectionState {

    public final ApiManager manager;
    public final ApiKey apiKey;
    public final RemoteClient client;
    public AccountAccessor accountAccessor;
    public Set scopes;
    public boolean connected;

    public ServiceConnectionState(ApiManager manager, ApiKey apiKey, RemoteClient client) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.client = client;
    }

    public final void onReportServiceBinding(ConnectionStatus result) {
        manager.handler.post(new DispatchTask(13, this, result));
    }

    public final void onFailure(ConnectionStatus result) {
        ClientConnection connection = manager.clients.get(apiKey);
        if (connection != null) {
            connection.onConnectionFailed(result, null);
        }
    }
}
