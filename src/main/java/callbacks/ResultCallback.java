package callbacks;

/**
 * Receives the result of a piece of work, on whichever thread delivers it; the result may be null.
 */
public interface ResultCallback {
    void accept(Object result);
}
