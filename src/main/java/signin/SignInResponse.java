package signin;

import accounts.ResolveAccountResponse;
import results.ConnectionStatus;

/**
 * The outcome of a sign-in: its status, and on success the account resolution. The app makes none
 * of its own.
 */
public final class SignInResponse {

    public ConnectionStatus status;
    public ResolveAccountResponse resolveResponse;
}
