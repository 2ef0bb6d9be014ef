package util;

import android.Manifest;
import android.content.Context;

/**
 * Permission state the screens check before they ask.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for posting notifications.
     */
    public static int getNotificationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
    }
}
