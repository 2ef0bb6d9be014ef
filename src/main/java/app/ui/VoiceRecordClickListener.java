/*
 * Handles the voice recorder buttons by action. Action 0 toggles recording only while no recording
 * exists, and action 1 toggles recording or, once a recording exists, toggles playback. Action 2
 * resets the activity, and any other action returns the recording and closes the screen. The
 * RecordState of recordButton picks each step. Playback relies on PlaybackCompletionListener for
 * the end of the clip and on VoiceRecordTimerTask mode 0 for position updates.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import app.ui2.RecordState;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.VoiceRecordActivity;
import app.dialog.DialogUtils;

public final class VoiceRecordClickListener implements View.OnClickListener {

    private final VoiceRecordActivity activity;

    public VoiceRecordClickListener(VoiceRecordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    private final int action;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Once a recording exists this button does nothing, and states other than
                // READY_TO_RECORD and RECORDING fall through to break.
                if(activity.hasRecording) {
                    return;
                }
                RecordState state0 = activity.recordButton.getState();
                if (state0 == RecordState.READY_TO_RECORD) {
                    VoiceRecordActivity.startRecording(activity);
                    return;
                }
                if (state0 == RecordState.RECORDING) {
                    activity.stopRecording();
                    return;
                }
                break;
            case 1:
                RecordState state1 = activity.recordButton.getState();
                if(!activity.hasRecording) {
                    if (state1 == RecordState.READY_TO_RECORD) {
                        VoiceRecordActivity.startRecording(activity);
                        return;
                    }
                    if (state1 == RecordState.RECORDING) {
                        activity.stopRecording();
                        return;
                    }
                } else {
                    // Playback starts only from READY_TO_PLAY, with a new MediaPlayer stored in
                    // activity.player where VoiceRecordTimerTask reads its position.
                    if (state1 == RecordState.READY_TO_PLAY) {
                        activity.player = new MediaPlayer();
                        // Any failure while setting up or starting playback releases the player
                        // and leaves the button in its current state.
                        try {
                            activity.player.setDataSource(activity.outputPath);
                            activity.player.setOnCompletionListener(new PlaybackCompletionListener(activity));
                            activity.player.prepare();
                            activity.player.start();
                        }
                        catch (Exception ignored) {
                            activity.player.release();
                            activity.player = null;
                            return;
                        }
                        // The PLAYING state and the position updates begin only after start has
                        // succeeded.
                        activity.recordButton.setState(RecordState.PLAYING);
                        activity.recordButton.post(new VoiceRecordTimerTask(activity, 0));

                        AudioManager audio_manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        if(audio_manager != null) {
                            float streamMaxVolume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            float streamVolume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Both volumes are held as floats, so the ratio is not truncated: with
                            // a maximum of 15, a volume of 3 gives 0.2 and shows
                            // low_volume_warning, while 4 gives about 0.27 and does not. A maximum
                            // of 0 gives NaN or infinity, and neither is below 0.25.
                            if (streamVolume / streamMaxVolume < 0.25) {
                                DialogUtils.showMessage(activity, StringResourceIds.low_volume_warning);
                            }
                        }
                        return;
                    }
                    // A tap while PLAYING stops playback.
                    if (state1 == RecordState.PLAYING) {
                        activity.stopPlayback();
                        return;
                    }
                }
                break;
            case 2:
                activity.resetState();
                break;
            default:
                // Only with a recording is isSaved set and the output path returned with RESULT_OK
                // under the ResourceKeys.key_attachment_path key; the screen finishes either way,
                // with no result set otherwise.
                if(activity.hasRecording) {
                    activity.isSaved = true;
                    Intent returnData = new Intent();
                    returnData.putExtra(activity.getResources().getString(ResourceKeys.key_attachment_path), activity.outputPath);
                    activity.setResult(VoiceRecordActivity.RESULT_OK, returnData);
                }
                activity.finish();
        }
    }

}
