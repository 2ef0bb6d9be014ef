package errors;

/**
 * An error that ends the session on screen: BaseActivity stops the service and posts a
 * notification whose text is chosen by code (4 pin required, 9 pin checksum mismatch,
 * 10 certificate pinning report; any other code shows the generic text).
 */
public class ErrorInfo extends Exception {

    public final int code;

    public ErrorInfo(int code) {
        super("Error " + code);
        this.code = code;
    }

    public ErrorInfo(Exception cause) {
        super(cause);
        this.code = 0;
    }
}
