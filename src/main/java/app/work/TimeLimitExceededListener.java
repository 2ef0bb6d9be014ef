/*
 * When the time-limit callback fires, asks the work manager to stop the work tied to the stored
 * start/stop token. The work spec passed in does not choose what is stopped, so each listener
 * stops its own token.
 */
package app.work;

import app.messaging.WorkSpec;

import java.util.Objects;

import logging.WorkLogger;

import work.AppComponent;
import work.StartStopToken;

/**
 * Stops the work of a start/stop token once its time limit has been exceeded.
 */
public final class TimeLimitExceededListener implements tasks.TimeLimitExceededCallback {

    public final AppComponent workManager;
    public final StartStopToken startStopToken;

    static {
        WorkLogger.tagWithPrefix("WrkTimeLimitExceededLstnr");
    }

    public TimeLimitExceededListener(AppComponent workManager,
                                     StartStopToken startStopToken) {
        this.workManager = workManager;
        this.startStopToken = startStopToken;
    }

    @Override
    public void onTimeLimitExceeded(WorkSpec workSpec) {
        WorkLogger logger = WorkLogger.get();
        Objects.toString(workSpec);
        logger.getClass();

        workManager.stopWork(startStopToken);
    }
}
