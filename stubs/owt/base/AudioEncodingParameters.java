// Stands in for Open WebRTC Toolkit's owt.base.AudioEncodingParameters: how the own audio is to be
// sent. The calls carry no media here, so nothing is kept.
package owt.base;

public final class AudioEncodingParameters {
    public AudioEncodingParameters(AudioCodecParameters codec) {
    }
}
