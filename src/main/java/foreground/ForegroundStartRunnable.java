/*
 * Performs one foreground start of a SystemForegroundService, choosing the startForeground form by
 * API level. The id, notification and type are fixed when the runnable is built.
 */
package foreground;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * A {@link Runnable} that puts the {@link SystemForegroundService} in the
 * foreground using the API available on the device.
 */

public final class ForegroundStartRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int foregroundServiceId;
    public final Notification notification;
    /**
     * Type flags; these are passed on only on API 29 and above.
     */
    public final int foregroundServiceType;

    public ForegroundStartRunnable(SystemForegroundService service,
                                   int foregroundServiceId,
                                   Notification notification,
                                   int foregroundServiceType) {
        this.service = service;
        this.foregroundServiceId = foregroundServiceId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    @Override
    public final void run() {
        // On API 31 and above, the call goes through ForegroundHelper, which swallows a
        // start-not-allowed refusal. On API 29 and 30, the type is passed through ForegroundApi29.
        // Below 29, the two-argument call is used and foregroundServiceType is ignored.
        if (Build.VERSION.SDK_INT >= 31) {
            ForegroundHelper.startForegroundCompat(
                            (Service) service,
                            foregroundServiceId,
                            notification,
                            foregroundServiceType);
        } else if (Build.VERSION.SDK_INT >= 29) {
            ForegroundApi29.startForegroundCompat(
                    (Service) service,
                    foregroundServiceId,
                    notification,
                    foregroundServiceType);
        } else {
            service.startForeground(foregroundServiceId, notification);
        }
    }
}
