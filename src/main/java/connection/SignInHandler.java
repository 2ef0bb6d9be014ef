package connection;

import android.content.Context;

import app.ui2.DispatchTask;
import builders.ClientFactory;
import remote.RemoteClient;
import signin.SignInResponse;

import java.util.Set;

/**
 * Signs in for one client connection with a sign-in client made by clientFactory, and hands the
 * response to DispatchTask action 14 on the manager's handler.
 */
public final class SignInHandler {

    public static ClientFactory clientFactory;

    public final ServiceConnectionState connectionState;
    public final RemoteClient signInClient;
    public final Set scopes;

    public SignInHandler(Context context, ServiceConnectionState connectionState, Set scopes) {
        this.connectionState = connectionState;
        this.scopes = scopes;
        this.signInClient = clientFactory.buildClient(context, scopes);
    }

    public final void onSignInComplete(SignInResponse response) {
        connectionState.manager.handler.post(new DispatchTask(14, this, response));
    }
}
