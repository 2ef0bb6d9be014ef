package accounts;

import android.os.IBinder;

import results.ConnectionStatus;

/**
 * The outcome of resolving the signed-in account: a status, and on success the account
 * accessor's binder. The app makes none of its own.
 */
public final class ResolveAccountResponse {

    public ConnectionStatus result;
    public IBinder accessorBinder;
}
