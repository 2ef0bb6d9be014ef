package notifications;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;

/**
 * Shows a service's ongoing notification and keeps the service in the foreground. The id is the one
 * ChatService.stopForegroundNotification cancels.
 */
public final class NotificationPoster {

    public static final int FOREGROUND_ID = 2147483646;

    public static void post(Service service, Notification notification) {
        // From Android 10 the type must be one the manifest declares for the service.
        if (Build.VERSION.SDK_INT >= 29)
            service.startForeground(FOREGROUND_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            service.startForeground(FOREGROUND_ID, notification);
    }
}
