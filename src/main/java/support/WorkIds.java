package support;

import app.messaging.WorkSpec;
import app.messaging.WorkSpec2;

/**
 * WorkManager's WorkSpecKt: the id a stored work spec is started and stopped under.
 */
public final class WorkIds {
    private WorkIds() {
    }

    /**
     * The stored spec keeps no generation count, so every spec is in its first generation.
     */
    public static WorkSpec generationalId(WorkSpec2 workSpec) {
        return new WorkSpec(workSpec.id, 0);
    }
}
