package prefs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import app.ui.ChatBaseActivity;

/**
 * Small helpers of the screens: touch distances, the orientation lock and whether the next update
 * of a chat screen reconnects an account that is offline.
 */
public final class Preferences {

    // Straight-line distance between two points, in the units of the coordinates.
    public static float distance(final float x1, final float y1, final float x2, final float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * With lock, the activity keeps the orientation it is in now, so a rotation does not recreate
     * it; without, the orientation follows the device again.
     */
    public static void setup(final Activity activity, final boolean lock) {
        if (!lock) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The three setters below decide ChatBaseActivity.reconnectWhenOffline, which the activity's
     * update (scheduleUpdate) reads: an offline account is reconnected only while it is true. It
     * is set once the lists were emptied after a logout or a cleared cache and once another account
     * was switched to, and cleared when the first account is set after the start.
     */
    public static void setCleared(final ChatBaseActivity activity, final boolean cleared) {
        activity.reconnectWhenOffline = cleared;
    }

    public static void setNeedsRefresh(final ChatBaseActivity activity, final boolean needsRefresh) {
        activity.reconnectWhenOffline = needsRefresh;
    }

    public static void setSwitchingAccount(final ChatBaseActivity activity, final boolean switching) {
        activity.reconnectWhenOffline = switching;
    }
}
