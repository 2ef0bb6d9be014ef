// Stands in for WorkManager's SystemForegroundService, the service long-running work is put in the
// foreground with (the app's foreground helpers call startForeground on it). f is what the shrinker
// left of its logger tag; reading it loads the class.
package androidx.work.impl.foreground;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    public static final int f = SystemForegroundService.class.getName().hashCode();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
