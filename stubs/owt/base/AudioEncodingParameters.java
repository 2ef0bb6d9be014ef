// Stands in for Open WebRTC Toolkit's owt.base.AudioEncodingParameters.
package owt.base;

public final class AudioEncodingParameters {
    public final AudioCodecParameters codec;

    public AudioEncodingParameters(AudioCodecParameters codecParameters) {
        this.codec = codecParameters;
    }
}
