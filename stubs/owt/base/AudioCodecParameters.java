// Stands in for Open WebRTC Toolkit's owt.base.AudioCodecParameters.
package owt.base;

public final class AudioCodecParameters {
    public final MediaCodecs.AudioCodec name;

    public AudioCodecParameters(MediaCodecs.AudioCodec codecName) {
        this.name = codecName;
    }
}
