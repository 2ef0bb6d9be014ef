package codecs;

/**
 * What a codec reported about the output buffer it handed out, copied from MediaCodec.BufferInfo.
 */
public final class OutputBuffer {

    public int flags;
    public long presentationTimeUs;
    public int offset;
    public int size;
}
