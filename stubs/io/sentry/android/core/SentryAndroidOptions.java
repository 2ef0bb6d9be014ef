// Stands in for io.sentry.android.core.SentryAndroidOptions: the options an app configures before
// init; reporting is on when the app enables it.
package io.sentry.android.core;

public class SentryAndroidOptions {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
