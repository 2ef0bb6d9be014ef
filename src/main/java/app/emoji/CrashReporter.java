/*
 * Sends breadcrumbs and exceptions to Sentry, gated by the user's stored report-consent level and
 * by the Sentry switch in the app config. The constructor initialises Sentry and tags events with
 * device details. On Android P and later it also installs StrictMode thread and VM policies whose
 * violations go to listener objects that hold this reporter. log and reportException do nothing
 * when consent is 0 or Sentry was not initialised.
 */
package app.emoji;

import android.app.Application;
import android.os.Build;
import android.os.DeadSystemException;
import android.os.StrictMode;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.util.HashMap;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import app.media.MediaUtils;
import app.messaging.SentryOptionsConfigurator;

public final class CrashReporter {

    /**
     * Other classes in this package call instance.log without a null check, so this must be
     * assigned before any call code runs.
     */
    public static CrashReporter instance;

    public final Application application;
    public final boolean enabled;
    /**
     * Read from preferences with default 0; a value of 0 turns off both log and reportException.
     */
    public int reportLevel;

    public CrashReporter(final Application application) {
        this.application = application;

        AppPreferences preferences = AppPreferences.getInstance(application);

        this.reportLevel = preferences.getIntSetting(0, ".report_consent");

        AppConfig config = AppConfig.getInstance();
        if(config.sentryEnabled) {
            SentryAndroid.init(this.application, new SentryOptionsConfigurator());

            // Computed once from the ARC device-management system feature and cached in
            // MediaUtils.
            if(MediaUtils.arcFeature == null) {
                MediaUtils.arcFeature = application.getPackageManager()
                        .hasSystemFeature("org.chromium.arc.device_management");
            }
            Sentry.setTag("is_chromebook", String.valueOf(MediaUtils.arcFeature.booleanValue()));

            Sentry.setTag("manufacturer", Build.MANUFACTURER);
            // The soc tag is set only when the MediaUtils cache holds a Hardware entry; otherwise
            // no soc tag is sent.
            HashMap cache = MediaUtils.cache;
            if(cache.containsKey("Hardware")) {
                Sentry.setTag("soc", (String) cache.get("Hardware"));
            }

            // StrictMode penaltyListener exists only from API 28, so older devices get no
            // StrictMode policies here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .penaltyListener(Executors.newSingleThreadExecutor(), new ThreadViolationListener(this))
                        .build());

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .penaltyListener(Executors.newSingleThreadExecutor(), new VmViolationListener(this))
                        .build());
            }

            // Set only after Sentry has been initialised; when config disables Sentry it stays
            // false and both reporting methods return early.
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }

    public void log(String message) {
        if(reportLevel == 0) {
            return;
        }
        if(!enabled) {
            return;
        }
        Sentry.addBreadcrumb(message);
    }

    public void reportException(Throwable throwable) {
        if(reportLevel == 0) {
            return;
        }
        if(!enabled) {
            return;
        }

        // DeadSystemException signals that the Android system process has died, and these are
        // dropped instead of sent.
        if(throwable instanceof DeadSystemException) {
            return;
        }

        Sentry.captureException(throwable);
    }
}
