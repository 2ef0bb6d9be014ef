// Stands in for Open WebRTC Toolkit's owt.base.VideoEncodingParameters: how the own video is to be
// sent (codec, top bitrate in kbit/s). The calls carry no media here, so nothing is kept.
package owt.base;

public final class VideoEncodingParameters {
    public VideoEncodingParameters(VideoCodecParameters codec, int maxBitrateKbps) {
    }
}
