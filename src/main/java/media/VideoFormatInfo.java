package media;

import android.media.MediaFormat;

import codecs.CodecConfig;

/**
 * Holds a video MediaFormat along with its width and height, either built fresh as AVC or read
 * from an existing format.
 */
public final class VideoFormatInfo extends CodecConfig
{
    public final MediaFormat format;
    public int width;
    public int height;

    public VideoFormatInfo(int width, int height)
    {
        // Clamp larger sizes to 720p, keeping the orientation
        if (width > 1280 || height > 1280)
        {
            if (width > height)
            {
                width = 1280;
                height = 720;
            }
            else
            {
                width = 720;
                height = 1280;
            }
        }

        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        this.width = width;
        this.height = height;
    }

    public VideoFormatInfo(MediaFormat format)
    {
        this.format = format;
        // Width and height are read from the format's "width" and "height" keys.
        int width = format.getInteger("width");
        int height = format.getInteger("height");
        this.width = width;
        this.height = height;
        format.getString("mime");
    }

    @Override
    public long getDurationUs()
    {
        return format.getLong("durationUs");
    }

    @Override
    public String getMime()
    {
        return format.getString("mime");
    }
}
