// Stands in for WorkManager's ConstraintProxy receivers, which the app enables and disables as its
// work needs battery, storage or network. The stand-in work manager checks constraints when a worker
// is due, so a proxy only has to exist as a component.
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ConstraintProxy extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Constraints are checked by the work manager when work is due, not on these broadcasts.
    }

    public static class BatteryNotLowProxy extends ConstraintProxy {
    }

    public static class BatteryChargingProxy extends ConstraintProxy {
    }

    public static class StorageNotLowProxy extends ConstraintProxy {
    }

    public static class NetworkStateProxy extends ConstraintProxy {
    }
}
