package work;

import androidx.work.impl.WorkDatabase;

import java.util.List;

import app.messaging.WorkSpec2;

/**
 * WorkManager's Schedulers: hands the specs that wait for scheduling to every scheduler.
 */
public final class SchedulerUtils {
    private SchedulerUtils() {
    }

    /**
     * A spec is marked as requested before the schedulers see it, so the next pass skips it. With
     * no schedulers nothing is marked.
     */
    public static void schedule(AppComponent.Configuration configuration, WorkDatabase database, List<AppComponent.Scheduler> schedulers) {
        if (schedulers == null || schedulers.isEmpty()) {
            return;
        }
        List<WorkSpec2> eligible;
        database.beginTransaction();
        try {
            eligible = database.w().getEligibleWorkForScheduling(configuration.maxSchedulerLimit);
            long now = System.currentTimeMillis();
            for (WorkSpec2 workSpec : eligible) {
                database.w().k(now, workSpec.id);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (eligible.isEmpty()) {
            return;
        }
        WorkSpec2[] workSpecs = eligible.toArray(new WorkSpec2[0]);
        for (AppComponent.Scheduler scheduler : schedulers) {
            scheduler.schedule(workSpecs);
        }
    }
}
