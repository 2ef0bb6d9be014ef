package accounts;

/**
 * The local side of an AccountAccessor. The app makes none of its own; DispatchTask reads the
 * transaction code of the account request from here.
 */
public abstract class AccountAccessorStub {

    public static final int code = 2;
}
