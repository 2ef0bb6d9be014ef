/*
 * When the player reaches the end of the clip, sets the record button back to READY_TO_PLAY and
 * then calls stopPlayback, so a tap on the button in that state starts playback again.
 */
package app.ui;

import android.media.MediaPlayer;

import app.ui2.RecordState;
import com.rensator.messenger.VoiceRecordActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public PlaybackCompletionListener(VoiceRecordActivity activity) {
        this.activity = activity;
    }

    private final VoiceRecordActivity activity;

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.recordButton.setState(RecordState.READY_TO_PLAY);
        activity.stopPlayback();
    }

}
