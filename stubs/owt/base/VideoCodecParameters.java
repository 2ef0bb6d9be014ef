// Stands in for Open WebRTC Toolkit's owt.base.VideoCodecParameters: the video codec a call asks for.
// The calls carry no media here, so the codec is not kept.
package owt.base;

public final class VideoCodecParameters {
    public VideoCodecParameters(MediaCodecs.VideoCodec codec) {
    }
}
