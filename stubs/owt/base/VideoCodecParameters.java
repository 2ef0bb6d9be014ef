// Stands in for Open WebRTC Toolkit's owt.base.VideoCodecParameters.
package owt.base;

public final class VideoCodecParameters {
    public final MediaCodecs.VideoCodec name;

    public VideoCodecParameters(MediaCodecs.VideoCodec codecName) {
        this.name = codecName;
    }
}
