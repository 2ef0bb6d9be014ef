// Stands in for WorkManager's Scheduler: a way to run work specs (JobScheduler, alarms, GCM).
package scheduling;

import app.messaging.WorkSpec2;

public interface WorkScheduler {
    void schedule(WorkSpec2... specs);

    void cancel(String workSpecId);

    boolean hasLimitedSchedulingSlots();
}
