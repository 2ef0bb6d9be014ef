// Stands in for Open WebRTC Toolkit's owt.base.MediaCodecs: the codecs the app asks for by name.
package owt.base;

public final class MediaCodecs {
    public enum VideoCodec {
        VP9
    }

    public enum AudioCodec {
        OPUS
    }
}
