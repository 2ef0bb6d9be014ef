package work;

import app.messaging.WorkSpec;

/**
 * WorkManager's ExecutionListener: told when the work with the given id has finished, and whether
 * it has to run again.
 */
public interface ExecutionListener {
    void onExecuted(WorkSpec workSpec, boolean needsReschedule);
}
