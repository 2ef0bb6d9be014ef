/*
 * Static one-line wrappers that forward to platform APIs for notification channels, job
 * constraints, menu items and autofill. They keep no state and add no checks. Each passes its
 * arguments straight through, so a null receiver fails inside the wrapper.
 */
package app.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;

public abstract class CompatHelper {
    public static NotificationChannel getNotificationChannel(NotificationManager manager) {
        // Returns null when no channel with this ID has been created yet.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createChannel(String channelName) {
        // Uses the same channel ID as getNotificationChannel, so a channel made here is the one
        // that lookup finds. It is created with high importance.
        return new NotificationChannel("com.google.android.gms.availability", channelName,
            NotificationManager.IMPORTANCE_HIGH);
    }

    public static void silenceChannel(NotificationChannel channel) {
        // A null sound with null audio attributes leaves the channel without a sound.
        channel.setSound(null, null);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setStorageNotLow(JobInfo.Builder builder, boolean enabled) {
        // Passing false removes the storage requirement rather than adding one.
        builder.setRequiresStorageNotLow(enabled);
    }

    public static void setBatteryNotLow(JobInfo.Builder builder, boolean enabled) {
        builder.setRequiresBatteryNotLow(enabled);
    }

    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        // The modifiers are a bit mask of key event meta states, as the platform method expects.
        item.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        item.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void setIconTint(MenuItem item, ColorStateList tint) {
        item.setIconTintList(tint);
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        item.setIconTintMode(tintMode);
    }

    public static void setTooltip(MenuItem item, CharSequence tooltipText) {
        item.setTooltipText(tooltipText);
    }

    public static void disableAutofill(View view) {
        // Excludes the view and all of its descendants from autofill.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        item.setContentDescription(contentDescription);
    }
}
