package timeouts;

/**
 * The error a socket reports when its connect attempt outlives the manager's timeout (socket.io's
 * SocketIOException("timeout"), merged by R8).
 */
public final class ConnectTimeoutError extends Exception {
    public ConnectTimeoutError() {
        super("connect timed out");
    }
}
