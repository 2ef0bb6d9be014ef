package ipc;

/**
 * Why a request to the messaging service failed: the connection broke, timed out or could not
 * be made.
 */
public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
