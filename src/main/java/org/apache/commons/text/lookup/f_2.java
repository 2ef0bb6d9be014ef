// The app's own R8 API outline that the shrinker placed in commons-text's package (not commons-text
// code): one-line wrappers around AudioFocusRequest.Builder, AudioManager and
// PictureInPictureParams.Builder calls, written from their callers (AudioAttachment, CallActivity,
// CallNotifyActivity).
package org.apache.commons.text.lookup;

import android.app.PictureInPictureParams;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Rational;

public final class f_2 {
    public static AudioFocusRequest.Builder g() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void w(AudioFocusRequest.Builder builder, AudioManager.OnAudioFocusChangeListener listener) {
        builder.setOnAudioFocusChangeListener(listener);
    }

    public static void u(AudioFocusRequest.Builder builder) {
        builder.setWillPauseWhenDucked(true);
    }

    public static void v(AudioFocusRequest.Builder builder, AudioAttributes attributes) {
        builder.setAudioAttributes(attributes);
    }

    public static int x(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    public static AudioFocusRequest.Builder h(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    // Loads the API 26 builder class before the outlined calls below use it.
    public static Class p() {
        return PictureInPictureParams.Builder.class;
    }

    public static PictureInPictureParams.Builder d() {
        return new PictureInPictureParams.Builder();
    }

    public static void s(PictureInPictureParams.Builder builder, Rational ratio) {
        builder.setAspectRatio(ratio);
    }
}
