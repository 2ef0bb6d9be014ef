/*
 * Drives the record button's time display by re-posting itself on the button every 15 ms. Mode 0
 * shows the player's position during playback; any other mode shows the time since recordStartTime
 * while recording and stops recording after 600 seconds. Each loop ends on the first run where its
 * condition fails.
 */
package app.ui;

import com.rensator.messenger.VoiceRecordActivity;

public final class VoiceRecordTimerTask implements Runnable {

    private final VoiceRecordActivity activity;

    public VoiceRecordTimerTask(VoiceRecordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final int mode;

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                if (activity.recordButton != null && activity.player != null) {
                    activity.recordButton.setMilliseconds(activity.player.getCurrentPosition());
                    // Re-posts itself every 15 ms and stops once recordButton or player is
                    // null.
                    activity.recordButton.postDelayed(this, 15L);
                }
                break;
            default:
                // Runs only while no recording is stored and the button exists; the same test ends
                // the loop.
                if (!activity.hasRecording && activity.recordButton != null) {
                    long millies = System.currentTimeMillis() - activity.recordStartTime;
                    int seconds = (int) (millies / 1000L);
                    // Integer division truncates: 600999 ms gives 600 and recording goes on,
                    // 601000 ms gives 601 and stops it. That run skips the display update but
                    // still re-posts, so the loop ends on a later run only once hasRecording is
                    // true or recordButton is null.
                    if (seconds > 600) {
                        activity.stopRecording();
                    } else {
                        activity.recordButton.setMilliseconds(millies);
                    }

                    activity.recordButton.postDelayed(this, 15L);
                }
        }
    }

}
