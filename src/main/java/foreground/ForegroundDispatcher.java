package foreground;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dispatch.TaskRunnable;
import app.messaging.WorkSpec;
import app.messaging.WorkSpec2;
import support.WorkIds;
import work.AppComponent;
import work.StartStopToken;

/**
 * WorkManager's SystemForegroundDispatcher: keeps track of the foreground work that has
 * constraints and stops such work once its constraints no longer hold.
 */
public final class ForegroundDispatcher {
    /**
     * WorkManager's WorkConstraintsTracker, reduced to the constraints a spec here can carry:
     * battery not low and storage not low. Each replace checks them once.
     */
    public static final class ConstraintsTracker {
        public final ForegroundDispatcher dispatcher;

        public ConstraintsTracker(ForegroundDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public void replace(Collection<WorkSpec2> workSpecs) {
            List<WorkSpec2> unmet = new ArrayList<>();
            for (WorkSpec2 workSpec : workSpecs) {
                if (!constraintsMet(workSpec)) {
                    unmet.add(workSpec);
                }
            }
            for (WorkSpec2 workSpec : unmet) {
                dispatcher.workManager.stopWork(new StartStopToken(WorkIds.generationalId(workSpec)));
            }
        }

        /**
         * WorkManager's thresholds: battery low below 15 percent while not charging, storage
         * low below 10 percent free.
         */
        private boolean constraintsMet(WorkSpec2 workSpec) {
            Context context = dispatcher.workManager.context;
            if (workSpec.constraints.requiresBatteryNotLow) {
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery != null) {
                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                    if (!charging && level >= 0 && scale > 0 && level * 100 / scale < 15) {
                        return false;
                    }
                }
            }
            if (workSpec.constraints.requiresStorageNotLow) {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                long total = statFs.getTotalBytes();
                if (total > 0 && statFs.getAvailableBytes() * 100 / total < 10) {
                    return false;
                }
            }
            return true;
        }
    }

    public final AppComponent workManager;
    public final Object lock = new Object();
    public final Map<WorkSpec, WorkSpec2> specsById = new HashMap<>();
    public final Set<WorkSpec2> trackedSpecs = new LinkedHashSet<>();
    public final ConstraintsTracker constraintsTracker = new ConstraintsTracker(this);

    public ForegroundDispatcher(AppComponent workManager) {
        this.workManager = workManager;
    }

    /**
     * Called when the work with this id has gone to the foreground; kind 6 looks its spec up on
     * the task executor.
     */
    public void onForegroundStarted(String workSpecId) {
        workManager.taskExecutor.execute(new TaskRunnable(6, this, workSpecId));
    }
}
