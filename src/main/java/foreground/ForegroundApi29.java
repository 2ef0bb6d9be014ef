package foreground;

import android.app.Notification;
import android.app.Service;

public abstract class ForegroundApi29 {

    /**
     * API 29 and 30 take the service type but have no refusal exception to catch.
     */
    public static void startForegroundCompat(Service service,
        int id,
        Notification notification,
        int foregroundServiceType)
    {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
