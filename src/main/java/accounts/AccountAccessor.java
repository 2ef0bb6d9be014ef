package accounts;

import android.os.IInterface;

/**
 * The binder interface ("com.google.android.gms.common.internal.IAccountAccessor") through which
 * a remote service reads the signed-in account.
 */
public interface AccountAccessor extends IInterface {
}
