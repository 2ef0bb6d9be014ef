/*
 * Describes an audio track by wrapping a MediaFormat and taking its MIME type either from that
 * format or from the AAC default.
 */
package media;

import android.media.MediaFormat;

import app.media2.TrackFormat;

public final class AudioTrackFormat extends TrackFormat
{
    public final MediaFormat format;

    public AudioTrackFormat(MediaFormat format)
    {
        this.format = format;
        mimeType = format.getString("mime");
    }

    public AudioTrackFormat()
    {
        // The default format is AAC at 48000 Hz with 2 channels.
        format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                48000, 2);
        mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    public final long getDurationUs()
    {
        return format.getLong("durationUs");
    }

    @Override
    public final String getMime()
    {
        return format.getString("mime");
    }
}
