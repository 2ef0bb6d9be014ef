// Stands in for Firebase Messaging's SyncTask.ConnectivityChangeReceiver (shrunk to
// constraints.RetryScheduler): schedule() waits for the network to come back, then runs the sync
// task again on a background thread after the given delay in seconds, once.
package constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RetryScheduler extends BroadcastReceiver {
    private final Runnable task;
    private final long delaySeconds;
    private Context context;

    public RetryScheduler(Runnable task, long delaySeconds) {
        this.task = task;
        this.delaySeconds = delaySeconds;
    }

    public void schedule() {
        context = m4.g_2.getInstance().context.getApplicationContext();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return;
        }
        context.unregisterReceiver(this);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
        executor.shutdown();
    }
}
