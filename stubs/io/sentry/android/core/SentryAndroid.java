// Stands in for io.sentry.android.core.SentryAndroid: runs the app's options callback and switches
// the in-memory Sentry stand-in on when the options ask for it (no threads, no network).
package io.sentry.android.core;

import android.content.Context;

import io.sentry.Sentry;

public final class SentryAndroid {
    public static void init(Context context, Sentry.OptionsConfiguration<SentryAndroidOptions> configuration) {
        SentryAndroidOptions options = new SentryAndroidOptions();
        configuration.configure(options);
        Sentry.enable(options.isEnabled());
    }
}
