// Stands in for io.sentry.Sentry (crash reporting service; a plain stand-in: tags, breadcrumbs and
// captured exceptions are kept in memory and logged, nothing is sent anywhere).
package io.sentry;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Sentry {
    public interface OptionsConfiguration<T> {
        void configure(T options);
    }

    static final Scope scope = new Scope();
    static volatile boolean enabled;
    public static final List<Throwable> captured = new ArrayList<>();

    public static void setTag(String key, String value) {
        if (enabled) {
            scope.setTag(key, value);
        }
    }

    public static void addBreadcrumb(String message) {
        if (enabled) {
            scope.addBreadcrumb(message);
        }
    }

    public static void captureException(Throwable throwable) {
        if (!enabled) {
            return;
        }
        synchronized (captured) {
            captured.add(throwable);
        }
        Log.e("Sentry", "captured with tags " + scope.getTags(), throwable);
    }

    // Called by the Android initialiser once the options say the SDK is on.
    public static void enable(boolean on) {
        enabled = on;
    }
}
