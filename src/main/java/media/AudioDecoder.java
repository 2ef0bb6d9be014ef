/*
 * Decodes AAC audio with a MediaCodec. Output is not tied to a surface, so decoded data comes back
 * through output buffers.
 */
package media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

import mediautil.ColorUtils;
import codecs.CodecConfig;

public final class AudioDecoder extends BaseDecoder
{
    public AudioDecoder()
    {
        super(MediaFormat.MIMETYPE_AUDIO_AAC);
    }

    @Override
    public final void configure(CodecConfig format, OutputSurface surface, int flag)
    {
        codec.configure(ColorUtils.toMediaFormat(format), null, null, flag);
    }

    @Override
    public final void reset()
    {
        try
        {
            release();
            // The old codec is released before a fresh one is made. If creation fails, the error
            // is only printed.
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void release()
    {
        codec.release();
    }
}
