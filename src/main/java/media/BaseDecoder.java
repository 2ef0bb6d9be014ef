/*
 * Wraps an Android MediaCodec decoder behind the Decoder interface. The codec is created by MIME
 * type in the constructor, and subclasses configure, reset and release it. Callers configure, then
 * start, then feed input through dequeueInputBuffer and queueInput, drain output through
 * dequeueOutput and releaseOutputBuffer, and call stop at the end. The codec's buffer arrays are
 * cached in fields and dropped on start and on a buffer-change signal, and the getters fetch them
 * again lazily.
 */
package media;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

import mediautil.ColorUtils;
import codecs.CodecConfig;
import codecs.Decoder;
import codecs.InputSurface;
import codecs.OutputBuffer;

public abstract class BaseDecoder implements Decoder
{
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    public BaseDecoder(String mimeType)
    {
        try
        {
            codec = MediaCodec.createDecoderByType(mimeType);
            bufferInfo = new MediaCodec.BufferInfo();
            new MediaCodec.BufferInfo();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A creation failure is rethrown unchecked, so a constructed decoder always holds a
            // codec.
            throw new IllegalStateException("Unable to create decoder for " + mimeType, e);
        }
    }

    @Override
    public final InputSurface createInputSurface()
    {
        return null;
    }

    @Override
    public final InputSurface createSurface(EglContextHolder egl)
    {
        return null;
    }

    @Override
    public final int dequeueInputBuffer(long timeoutUs)
    {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public final void queueInput(int index, int size, long presentationTimeUs, int flags)
    {
        // Input is always queued from offset 0 of the buffer at index.
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public final void flush()
    {

    }

    @Override
    public final ByteBuffer[] getInputBuffers()
    {
        if (inputBuffers == null)
        {
            inputBuffers = codec.getInputBuffers();
        }
        return inputBuffers;
    }

    @Override
    public final int dequeueOutput(OutputBuffer buffer, long timeoutUs)
    {
        var index = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        // When the codec reports that its output buffers changed, the cache is cleared and
        // refilled at once, so later getOutputBuffers calls see the new array.
        if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
        {
            outputBuffers = null;
            getOutputBuffers();
        }
        // These values are copied on every call, even when index is a status code rather than a
        // buffer index, so callers should check index first.
        buffer.flags = bufferInfo.flags;
        buffer.presentationTimeUs = bufferInfo.presentationTimeUs;
        buffer.offset = bufferInfo.offset;
        buffer.size = bufferInfo.size;
        return index;
    }

    @Override
    public final ByteBuffer[] getOutputBuffers()
    {
        if (outputBuffers == null)
        {
            outputBuffers = codec.getOutputBuffers();
        }
        return outputBuffers;
    }

    @Override
    public final CodecConfig getOutputFormat()
    {
        return ColorUtils.fromMediaFormat(codec.getOutputFormat());
    }

    @Override
    public final void releaseOutputBuffer(int index, boolean render)
    {
        codec.releaseOutputBuffer(index, render);
    }

    @Override
    public final void start()
    {
        codec.start();
        // Cached arrays are dropped so the getters fetch the started codec's buffers.
        inputBuffers = null;
        outputBuffers = null;
    }

    @Override
    public final void stop()
    {
        codec.stop();
    }
}
