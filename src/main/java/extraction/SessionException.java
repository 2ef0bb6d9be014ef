package extraction;

/**
 * A session that cannot go on; sessionId is -1 when no session can be named.
 */
public final class SessionException extends Exception {

    public final int sessionId;

    public SessionException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }
}
