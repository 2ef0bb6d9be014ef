package remote;

import accounts.AccountAccessor;

import java.util.Set;

/**
 * A client of a remote API service.
 */
public interface RemoteClient {

    boolean requiresAccount();

    Set getScopes();

    /**
     * Asks the broker for the service; accessor names the signed-in account, or is null when the
     * client needs none.
     */
    void getRemoteService(AccountAccessor accessor, Set scopes);

    void disconnect(String reason);

    void disconnect();
}
