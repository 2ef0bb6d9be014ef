// Stands in for io.sentry.android.core.SentryAndroidOptions: the options an app configures before
// init. The SDK is on only with a DSN and enabled.
package io.sentry.android.core;

public class SentryAndroidOptions {
    private String dsn;
    private boolean enabled = true;

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getDsn() {
        return dsn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled && dsn != null && !dsn.isEmpty();
    }
}
