package app.errors;

/**
 * An attachment the server described in a form the app can't use (no id).
 */
public class InvalidAttachmentException extends Exception {

    public InvalidAttachmentException(String message) {
        super(message);
    }
}
