/*
 * Starts a service in the foreground with a service type and catches
 * ForegroundServiceStartNotAllowedException, so the call returns instead of throwing.
 */
package foreground;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;

import androidx.work.impl.foreground.SystemForegroundService;

import app.text.n_2;

public abstract class ForegroundHelper {

    public static void startForegroundCompat(Service service,
        int id,
        Notification notification,
        int foregroundServiceType)
    {
        // The caught exception class exists only from API 31, so callers must guard the call, as
        // ForegroundStartRunnable does.
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            n_2 logger = n_2.a();
            int n = SystemForegroundService.f;
            logger.getClass();
        }
    }
}
