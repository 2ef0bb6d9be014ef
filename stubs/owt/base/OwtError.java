// Stands in for Open WebRTC Toolkit's owt.base.OwtError.
package owt.base;

public class OwtError {
    public final int errorCode;
    public final String errorMessage;

    public OwtError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // The toolkit's own errors carry no code.
    public OwtError(String errorMessage) {
        this(0, errorMessage);
    }
}
