package buffers;

/**
 * Zero-terminated keys laid end to end in one byte array. The app makes none of its own.
 */
public final class ByteBuffer2 {
    public byte[] bytes;
}
