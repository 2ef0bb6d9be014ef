package bytes;

/**
 * The buffer that ByteCursors point into. The app makes none of its own.
 */
public final class ByteSource {
    public Object buffer;
}
