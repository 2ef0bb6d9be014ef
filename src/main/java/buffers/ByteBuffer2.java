package buffers;

/**
 * Zero-terminated keys laid end to end in one byte array.
 */
public final class ByteBuffer2 {
    public final byte[] bytes;

    public ByteBuffer2(byte[] bytes) {
        this.bytes = bytes;
    }
}
