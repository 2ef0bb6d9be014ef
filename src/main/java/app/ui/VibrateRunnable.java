/*
 * Runnable for the call notification screen. Type 0 vibrates with the activity's pattern unless
 * the ringer is silent, then reposts the activity's shared vibrateRunnable after 1500 ms to keep
 * repeating. Any other type finishes the activity. The vibrator, the vibration effect and the
 * runnable are created on first use and kept on the activity.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.rensator.messenger.CallNotifyActivity;

public final class VibrateRunnable implements java.lang.Runnable {
    public final int type;
    public final CallNotifyActivity activity;

    public VibrateRunnable(CallNotifyActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (this.activity.vibrator == null) {
                    this.activity.vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
                }

                // Ringer mode 0 is AudioManager.RINGER_MODE_SILENT. In that mode vibration is
                // skipped, but the runnable is still reposted.
                if (this.activity.vibrator != null && this.activity.audioManager != null && this.activity.audioManager.getRingerMode() != 0) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (this.activity.vibrationEffect == null) {
                            this.activity.vibrationEffect = NotificationHelper.createVibration(this.activity.vibratePattern);
                        }

                        // On API 26 and later the cached effect plays the pattern once per run.
                        this.activity.vibrator.vibrate(this.activity.vibrationEffect);
                    } else {
                        // Repeat index 1 makes the framework loop the pattern from its second
                        // entry.
                        this.activity.vibrator.vibrate(this.activity.vibratePattern, 1);
                    }
                }

                // One shared instance is posted, so removing activity.vibrateRunnable from
                // handler stops the loop.
                if (this.activity.vibrateRunnable == null) {
                    this.activity.vibrateRunnable = new VibrateRunnable(this.activity, 0);
                }

                // Posting again after 1500 ms keeps the loop going until the runnable is removed
                // from the handler.
                this.activity.handler.postDelayed(this.activity.vibrateRunnable, 1500L);
                break;
            default:
                this.activity.finish();
        }

    }
}
