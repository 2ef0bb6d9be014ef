// Stands in for WorkManager's WorkSpec (a Kotlin data class): the stored description of one piece
// of work; copy is its generated copy$default, where a set bit in mask keeps the spec's own value.
package app.messaging;

import work.WorkConstraints;
import work.WorkData;

public final class WorkSpec2 {
    public final String id;
    public final String state;
    public final String workerClassName;
    public final WorkData input;
    public final int runAttemptCount;
    public final long initialDelay;
    public final int periodCount;
    public final WorkConstraints constraints;

    public WorkSpec2(String id, String state, String workerClassName, WorkData input, int runAttemptCount,
                     long initialDelay, int periodCount, WorkConstraints constraints) {
        this.id = id;
        this.state = state;
        this.workerClassName = workerClassName;
        this.input = input;
        this.runAttemptCount = runAttemptCount;
        this.initialDelay = initialDelay;
        this.periodCount = periodCount;
        this.constraints = constraints;
    }

    // Constraints.NONE requires nothing; a spec with any required condition has constraints.
    public boolean hasConstraints() {
        return constraints != null && (constraints.requiresBatteryNotLow || constraints.requiresStorageNotLow);
    }

    public static WorkSpec2 copy(WorkSpec2 spec, String id, String state, String workerClassName, WorkData input,
                                 int runAttemptCount, long initialDelay, int periodCount, int mask) {
        return new WorkSpec2((mask & 1) != 0 ? spec.id : id,
                (mask & 2) != 0 ? spec.state : state,
                (mask & 4) != 0 ? spec.workerClassName : workerClassName,
                (mask & 16) != 0 ? spec.input : input,
                (mask & 32) != 0 ? spec.runAttemptCount : runAttemptCount,
                (mask & 64) != 0 ? spec.initialDelay : initialDelay,
                (mask & 128) != 0 ? spec.periodCount : periodCount,
                spec.constraints);
    }
}
