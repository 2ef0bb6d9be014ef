package builders;

import android.content.Context;

import remote.RemoteClient;

import java.util.Set;

/**
 * Makes the sign-in client for a set of scopes.
 */
public interface ClientFactory {
    RemoteClient buildClient(Context context, Set scopes);
}
