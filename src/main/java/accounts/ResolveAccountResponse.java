package accounts;

import android.os.IBinder;

import results.ConnectionStatus;

/**
 * The outcome of resolving the signed-in account: a status, and on success the account
 * accessor's binder.
 */
public final class ResolveAccountResponse {

    public final ConnectionStatus result;
    public final IBinder accessorBinder;

    public ResolveAccountResponse(ConnectionStatus result, IBinder accessorBinder) {
        this.result = result;
        this.accessorBinder = accessorBinder;
    }
}
