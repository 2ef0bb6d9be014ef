// Stands in for WorkManager's PeriodicWorkRequest.Builder (shrunk to app.text.u_2). The shrinker
// specialised it for its only use, so its constructor keeps the constants that call passed: the
// periodic sync worker, once per one unit of the given time unit. The worker class is named, not
// referenced, because this stand-in compiles apart from the app.
package app.text;

import java.util.concurrent.TimeUnit;

public final class u_2 extends z_2 {
    public u_2(TimeUnit timeUnit) {
        b.c = "com.rensator.messenger.workers.SyncWorker";
        b.h = timeUnit.toMillis(1);
    }
}
