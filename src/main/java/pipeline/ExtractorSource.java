package pipeline;

import android.media.MediaExtractor;

import app.messaging.DispatchWrapper;
import codecs.CodecConfig;

/**
 * A media file opened for reading, seen as a source of tracks. The extractor is a kind 15
 * DispatchWrapper, whose first field is the MediaExtractor set to the file.
 */
public final class ExtractorSource {

    public final DispatchWrapper extractor;

    public ExtractorSource(DispatchWrapper extractor) {
        this.extractor = extractor;
    }

    /**
     * The index of the first track whose MIME type is of the given kind, or -1 when the file has
     * none.
     */
    public int getTrackIndex(TrackType type) {
        final MediaExtractor mediaExtractor = (MediaExtractor) this.extractor.first;
        final String kind = type == TrackType.VIDEO ? "video" : "audio";
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            if (mediaExtractor.getTrackFormat(i).getString("mime").contains(kind)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The format of the first track of the given kind, or null when the file has none.
     */
    public CodecConfig getTrack(TrackType type) {
        final int index = getTrackIndex(type);
        return index == -1 ? null : this.extractor.createTrackFormat(index);
    }
}
