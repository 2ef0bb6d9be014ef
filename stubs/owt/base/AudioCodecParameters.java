// Stands in for Open WebRTC Toolkit's owt.base.AudioCodecParameters: the audio codec a call asks for.
// The calls carry no media here, so the codec is not kept.
package owt.base;

public final class AudioCodecParameters {
    public AudioCodecParameters(MediaCodecs.AudioCodec codec) {
    }
}
