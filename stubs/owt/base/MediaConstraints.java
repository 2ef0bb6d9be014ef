// Stands in for Open WebRTC Toolkit's owt.base.MediaConstraints (track kinds, audio constraints).
package owt.base;

public final class MediaConstraints {
    public enum TrackKind {
        AUDIO("audio"),
        VIDEO("video");

        public final String kind;

        TrackKind(String kind) {
            this.kind = kind;
        }
    }

    public static final class AudioTrackConstraints {
        public boolean echoCancellation = false;
        public boolean extendedFilterEchoCancellation = false;
        public boolean delayAgnosticEchoCancellation = false;
    }
}
