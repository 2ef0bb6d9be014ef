package accounts;

import android.os.IBinder;

/**
 * An AccountAccessor living in another process, reached through its binder.
 */
public final class AccountAccessorProxy implements AccountAccessor {

    public final IBinder binder;

    public AccountAccessorProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
