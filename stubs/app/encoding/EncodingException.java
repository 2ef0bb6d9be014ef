// Stands in for Firebase encoders' EncodingException: a value could not be written in the
// target format.
package app.encoding;

public final class EncodingException extends Exception {

    public EncodingException(String message) {
        super(message);
    }
}
