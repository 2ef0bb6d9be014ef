package mediautil;

import android.media.MediaFormat;

import codecs.CodecConfig;

import media.AudioTrackFormat;
import media.VideoFormatInfo;

/**
 * Converts between the codec configurations of the media pipeline and MediaFormat.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The MediaFormat that a video or audio configuration wraps.
     */
    public static MediaFormat toMediaFormat(CodecConfig config) {
        if (config instanceof VideoFormatInfo) {
            return ((VideoFormatInfo) config).format;
        }
        if (config instanceof AudioTrackFormat) {
            return ((AudioTrackFormat) config).format;
        }
        throw new IllegalArgumentException("Unsupported codec config: " + config);
    }

    /**
     * Wraps a codec's MediaFormat by its MIME type: video/* as VideoFormatInfo, audio/* as
     * AudioTrackFormat.
     */
    public static CodecConfig fromMediaFormat(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime != null && mime.startsWith("video/")) {
            return new VideoFormatInfo(format);
        }
        if (mime != null && mime.startsWith("audio/")) {
            return new AudioTrackFormat(format);
        }
        throw new IllegalArgumentException("Unsupported media format: " + mime);
    }
}
