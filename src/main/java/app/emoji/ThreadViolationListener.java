/*
 * Reports StrictMode thread-policy violations to the given CrashReporter, turning each into a text
 * report with MediaUtils.buildErrorReport and its flag set to false.
 */
package app.emoji;

import android.os.StrictMode;
import android.os.strictmode.UntaggedSocketViolation;
import android.os.strictmode.Violation;

import app.media.MediaUtils;

public final class ThreadViolationListener implements StrictMode.OnThreadViolationListener {
    public final CrashReporter logger;

    public ThreadViolationListener(CrashReporter logger) {
        this.logger = logger;
    }

    @Override
    public final void onThreadViolation(Violation violation) {
        // Untagged socket violations are not logged
        if (!(violation instanceof UntaggedSocketViolation)) {
            logger.log(MediaUtils.buildErrorReport(violation, false));
        }
    }
}
