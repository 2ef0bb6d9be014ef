package tasks;

import app.messaging.WorkSpec;

/**
 * WorkManager's WorkTimer.TimeLimitExceededListener: told when the work with the given id has run
 * longer than it may.
 */
public interface TimeLimitExceededCallback {
    void onTimeLimitExceeded(WorkSpec workSpec);
}
