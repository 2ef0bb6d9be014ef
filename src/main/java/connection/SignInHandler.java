package connection;

import builders.ClientFactory;
import remote.RemoteClient;

import java.util.Set;

/**
 * Signs in for one client connection with a sign-in client made by clientFactory; DispatchTask
 * action 14 takes the response. The app makes no handler of its own.
 */
public final class SignInHandler {

    public static ClientFactory clientFactory;

    public ServiceConnectionState connectionState;
    public RemoteClient signInClient;
    public Set scopes;
}
