package bytes;

import buffers.ByteBuffer2;

/**
 * The buffer that ByteCursors point into.
 */
public final class ByteSource {
    public final Object buffer;

    public ByteSource(ByteBuffer2 buffer) {
        this.buffer = buffer;
    }
}
