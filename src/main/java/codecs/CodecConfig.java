package codecs;

/**
 * The format of one track in the media pipeline: video (media.VideoFormatInfo) or audio
 * (app.media2.TrackFormat), each wrapping the MediaFormat a codec or extractor reported.
 */
public abstract class CodecConfig {

    public abstract long getDurationUs();

    public abstract String getMime();
}
