package accounts;

import android.os.Binder;
import android.os.IBinder;

/**
 * The local side of an AccountAccessor; queryLocalInterface finds it for callers in this process.
 */
public abstract class AccountAccessorStub extends Binder implements AccountAccessor {

    // Transaction code of the account request.
    public static final int code = 2;

    public AccountAccessorStub() {
        attachInterface(this, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
