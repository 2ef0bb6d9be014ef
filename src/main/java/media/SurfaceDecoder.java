package media;

import android.media.MediaCodec;
import android.view.Surface;

import java.io.IOException;

import mediautil.ColorUtils;
import codecs.CodecConfig;

/**
 * Decodes video of the MIME type given by a VideoFormatInfo, rendering to an OutputSurface when
 * one is given. The MIME type is kept so that reset can release the codec and create a new one of
 * the same type.
 */
public final class SurfaceDecoder extends BaseDecoder
{
    public String mime;

    public SurfaceDecoder(VideoFormatInfo format)
    {
        super(format.getMime());
        mime = "";
        mime = format.getMime();
    }

    @Override
    public final void configure(CodecConfig format, OutputSurface surface, int flag)
    {
        Surface target;
        // With a null OutputSurface the codec is configured with no render target.
        if (surface != null)
        {
            target = (Surface) surface.surface;
        } else
        {
            target = null;
        }
        codec.configure(ColorUtils.toMediaFormat(format), target, null, flag);
    }

    @Override
    public final void reset()
    {
        release();
        try
        {
            codec = MediaCodec.createDecoderByType(mime);
        }
        catch (IOException e)
        {
            // If creation fails, the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void release()
    {
        codec.release();
    }
}
