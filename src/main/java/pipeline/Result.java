package pipeline;

import codecs.OutputBuffer;

/**
 * An output buffer taken from a codec: its index and what the codec reported about it.
 */
public final class Result {

    public final int index;
    public final OutputBuffer buffer;

    public Result(int index, OutputBuffer buffer) {
        this.index = index;
        this.buffer = buffer;
    }
}
