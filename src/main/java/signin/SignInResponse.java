package signin;

import accounts.ResolveAccountResponse;
import results.ConnectionStatus;

/**
 * The outcome of a sign-in: its status, and on success the account resolution.
 */
public final class SignInResponse {

    public final ConnectionStatus status;
    public final ResolveAccountResponse resolveResponse;

    public SignInResponse(ConnectionStatus status, ResolveAccountResponse resolveResponse) {
        this.status = status;
        this.resolveResponse = resolveResponse;
    }
}
