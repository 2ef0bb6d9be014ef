package app.media;

import java.util.HashMap;

import org.webrtc.VideoSink;

import owt.base.LocalStream;
import owt.base.RemoteStream;
import owt.base.Stream;

/**
 * One stream of a conference call as the call screens see it: the own published stream or a
 * remote one, with its audio and video state and the renderer it is shown in. Two CallStreams
 * are equal when they carry the same stream id, so the own stream coming back from the server
 * as a remote stream is recognised.
 */
public final class CallStream {

    public final Stream stream;

    // Set from the publication id once the own stream is published.
    public String streamId;

    public boolean audioEnabled = true;
    public boolean videoEnabled = true;

    public VideoSink renderer;

    public boolean disposed;

    // When connection stats last arrived for this stream (elapsed realtime; 0 = none yet).
    public long statsTime;

    public CallStream(Stream stream) {
        this.stream = stream;
    }

    public String getId() {
        return stream.id();
    }

    public String getStreamId() {
        return streamId != null ? streamId : stream.id();
    }

    public boolean hasAudio() {
        return stream.hasAudio();
    }

    public boolean hasVideo() {
        return stream.hasVideo();
    }

    public boolean isVideoEnabled() {
        return stream.hasVideo() && videoEnabled;
    }

    public boolean isMixedStream() {
        Stream.StreamSourceInfo sourceInfo = getSourceInfo();
        if (sourceInfo == null) return false;
        return sourceInfo.videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.MIXED
                || sourceInfo.audioSourceInfo == Stream.StreamSourceInfo.AudioSourceInfo.MIXED;
    }

    public boolean isScreenShare() {
        Stream.StreamSourceInfo sourceInfo = getSourceInfo();
        return sourceInfo != null
                && sourceInfo.videoSourceInfo == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST;
    }

    /**
     * A stream its publisher marked with the separate_stream attribute (published once the room
     * was ready).
     */
    public boolean isSeparateStream() {
        HashMap<String, String> attributes = stream.getAttributes();
        return attributes != null && "1".equals(attributes.get("separate_stream"));
    }

    /**
     * A mixed stream carries no single participant, so it has no name or mute state to show.
     */
    public boolean isHidden() {
        return isMixedStream();
    }

    /**
     * A remote stream that no window renders yet is still being subscribed.
     */
    public boolean isSubscribing() {
        return stream instanceof RemoteStream && renderer == null;
    }

    public String getVideoSource() {
        Stream.StreamSourceInfo sourceInfo = getSourceInfo();
        if (sourceInfo == null || sourceInfo.videoSourceInfo == null) return null;
        return sourceInfo.videoSourceInfo.type;
    }

    /**
     * Marks that connection stats arrived for the window showing this stream, as the stats poll
     * does after each report.
     */
    public synchronized void updateStats() {
        statsTime = android.os.SystemClock.elapsedRealtime();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public synchronized void detach() {
        if (renderer != null) {
            stream.detach(renderer);
        }
    }

    /**
     * Detaches the renderer; the own stream's tracks are disposed as well.
     */
    public synchronized void release() {
        detach();
        renderer = null;
        if (stream instanceof LocalStream) {
            ((LocalStream) stream).dispose();
        }
        disposed = true;
    }

    private Stream.StreamSourceInfo getSourceInfo() {
        if (stream instanceof RemoteStream) {
            return ((RemoteStream) stream).getStreamSourceInfo();
        }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof CallStream)) return false;
        String id = getStreamId();
        return id != null && id.equals(((CallStream) object).getStreamId());
    }

    @Override
    public int hashCode() {
        String id = getStreamId();
        return id != null ? id.hashCode() : 0;
    }
}
