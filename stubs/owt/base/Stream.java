// Stands in for Open WebRTC Toolkit's owt.base.Stream. Carries no media: it knows whether it has audio
// and video, its attributes, and the video sinks attached to it.
package owt.base;

import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Stream {
    public static final class StreamSourceInfo {
        public enum AudioSourceInfo {
            MIC("mic"),
            MIXED("mixed");

            public final String type;

            AudioSourceInfo(String type) {
                this.type = type;
            }
        }

        public enum VideoSourceInfo {
            CAMERA("camera"),
            SCREEN_CAST("screen-cast"),
            MIXED("mixed");

            public final String type;

            VideoSourceInfo(String type) {
                this.type = type;
            }
        }

        public final AudioSourceInfo audioSourceInfo;
        public final VideoSourceInfo videoSourceInfo;

        public StreamSourceInfo(VideoSourceInfo videoSourceInfo, AudioSourceInfo audioSourceInfo) {
            this.videoSourceInfo = videoSourceInfo;
            this.audioSourceInfo = audioSourceInfo;
        }
    }

    protected String id;
    protected HashMap<String, String> attributes;
    protected final List<VideoSink> sinks = new ArrayList<>();

    public String id() {
        return id;
    }

    public abstract boolean hasAudio();

    public abstract boolean hasVideo();

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public synchronized void attach(VideoSink videoSink) {
        if (!hasVideo()) {
            throw new IndexOutOfBoundsException("the stream carries no video");
        }
        if (!sinks.contains(videoSink)) {
            sinks.add(videoSink);
        }
    }

    public synchronized void detach(VideoSink videoSink) {
        sinks.remove(videoSink);
    }
}
