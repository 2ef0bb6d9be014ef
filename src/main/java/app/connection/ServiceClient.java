package app.connection;

import java.util.Set;

import dispatch.ResultDispatcher;
import results.ConnectionStatus;

/**
 * Google Play services' BaseGmsClient as the app's merged code reaches it: the client of one Play
 * services API. This process has no Play services, so asking for the remote service tells the
 * failure listener SERVICE_MISSING (status 1). The app makes no client of its own.
 */
public class ServiceClient {
    public Set<String> scopes;
    public ResultListener resultListener;
    public MultiListener connectionFailedListener;

    public void getRemoteService(Object accountAccessor, Set<String> scopes) {
        if (connectionFailedListener != null) {
            ((ResultDispatcher) connectionFailedListener.target).onConnectionFailed(new ConnectionStatus(1));
        }
    }
}
