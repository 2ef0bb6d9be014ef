// Stands in for Open WebRTC Toolkit's owt.base.VideoEncodingParameters.
package owt.base;

public final class VideoEncodingParameters {
    public final VideoCodecParameters codec;
    public final int maxBitrate;

    public VideoEncodingParameters(VideoCodecParameters codecParameters, int maxBitrateKbps) {
        this.codec = codecParameters;
        this.maxBitrate = maxBitrateKbps;
    }
}
