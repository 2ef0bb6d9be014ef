package work;

import app.messaging.WorkSpec;

/**
 * WorkManager's StartStopToken: stands for one start of the work with the given id, so that a stop
 * ends exactly that start.
 */
public final class StartStopToken {
    public final WorkSpec id;

    public StartStopToken(WorkSpec id) {
        this.id = id;
    }
}
