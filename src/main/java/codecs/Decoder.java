package codecs;

import java.nio.ByteBuffer;

import media.EglContextHolder;
import media.OutputSurface;

/**
 * A media codec as the pipeline drives it: configured with a track format, fed input buffers by
 * index and drained of output buffers.
 */
public interface Decoder {

    void configure(CodecConfig format, OutputSurface surface, int flag);

    void reset();

    void release();

    InputSurface createInputSurface();

    InputSurface createSurface(EglContextHolder egl);

    int dequeueInputBuffer(long timeoutUs);

    void queueInput(int index, int size, long presentationTimeUs, int flags);

    void flush();

    ByteBuffer[] getInputBuffers();

    int dequeueOutput(OutputBuffer buffer, long timeoutUs);

    ByteBuffer[] getOutputBuffers();

    CodecConfig getOutputFormat();

    void releaseOutputBuffer(int index, boolean render);

    void start();

    void stop();
}
