package work;

import android.app.Notification;

/**
 * WorkManager's ForegroundInfo: the notification a long-running worker is shown with and the type
 * of foreground service it needs.
 */
public final class ForegroundDetails {
    public final int notificationId;
    public final Notification notification;
    public final int foregroundServiceType;

    public ForegroundDetails(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
