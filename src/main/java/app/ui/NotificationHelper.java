/*
 * Static helpers that each make one NotificationChannel, channel group, Notification.Builder or
 * VibrationEffect call, so callers set one property per call. These platform APIs exist from API
 * level 26, so callers check the SDK level first, as VibrateRunnable does before createVibration.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.os.VibrationEffect;

public abstract class NotificationHelper {
    public static void enableBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void disableBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(false);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static Notification.Builder createBuilder(Context context) {
        // Uses the same channel id as createDefaultChannel, so notifications built here post to
        // that channel.
        return new Notification.Builder(context, "playcore-assetpacks-service-notification-channel");
    }

    public static NotificationChannel createDefaultChannel(String name) {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW.
        return new NotificationChannel("playcore-assetpacks-service-notification-channel", name, 2);
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannelGroup createMessageGroup() {
        return new NotificationChannelGroup("message_group", "Messages");
    }

    public static VibrationEffect createVibration(long[] pattern) {
        // Repeat index -1 plays the waveform once; the timings alternate off and on, starting with
        // off.
        return VibrationEffect.createWaveform(pattern, -1);
    }

    public static void noOp() {
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static NotificationChannelGroup createCallGroup() {
        return new NotificationChannelGroup("call_group", "Calls");
    }

    public static void noOpAlt() {
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void setImportanceNone(NotificationChannel channel) {
        // 0 is NotificationManager.IMPORTANCE_NONE.
        channel.setImportance(0);
    }

    public static void setLockscreenHidden(NotificationChannel channel) {
        // 0 is Notification.VISIBILITY_PRIVATE.
        channel.setLockscreenVisibility(0);
    }
}
