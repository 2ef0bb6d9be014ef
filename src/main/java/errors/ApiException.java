package errors;

import com.rensator.android.library.json.JsonRpcError;

/**
 * A failed backend call. code is the JSON-RPC error code (-32xxx); when the server answered
 * with an error, the cause is its JsonRpcError, which carries the error data.
 */
public class ApiException extends Exception {

    /** Error code the backend answers with when the login token is no longer valid. */
    public static final int SESSION_INVALID = -32101;

    public final int code;

    public ApiException(int code, Exception cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public ApiException(String message, JsonRpcError error) {
        super(message, error);
        this.code = error.getCode();
    }

    public final boolean isSessionInvalid() {
        return code == SESSION_INVALID;
    }
}
