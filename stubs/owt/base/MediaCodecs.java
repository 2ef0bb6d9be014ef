// Stands in for Open WebRTC Toolkit's owt.base.MediaCodecs.
package owt.base;

public final class MediaCodecs {
    public enum VideoCodec {
        VP8("VP8"),
        VP9("VP9"),
        H264("H264"),
        H265("H265");

        public final String name;

        VideoCodec(String name) {
            this.name = name;
        }
    }

    public enum AudioCodec {
        OPUS("opus"),
        PCMU("pcmu"),
        PCMA("pcma");

        public final String name;

        AudioCodec(String name) {
            this.name = name;
        }
    }
}
