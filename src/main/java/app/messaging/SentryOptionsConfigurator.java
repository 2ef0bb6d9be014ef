package app.messaging;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

import app.config.AppConfig;

/**
 * Options CrashReporter hands to SentryAndroid.init: reporting follows the app config.
 */
public final class SentryOptionsConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {

    @Override
    public void configure(SentryAndroidOptions options) {
        options.setEnabled(AppConfig.getInstance().sentryEnabled);
    }
}
