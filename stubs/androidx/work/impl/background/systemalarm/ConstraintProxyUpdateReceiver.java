// Stands in for WorkManager's ConstraintProxyUpdateReceiver: a is what the shrinker left of its
// logger tag; reading it loads the class.
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConstraintProxyUpdateReceiver extends BroadcastReceiver {
    public static final int a = ConstraintProxyUpdateReceiver.class.getName().hashCode();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's own TaskRunner does the proxy updates; this receiver type is only named.
    }
}
