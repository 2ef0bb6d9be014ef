package logging;

import android.util.Log;

import java.util.Locale;

/**
 * Writes formatted lines to the Android log under one tag.
 */
public final class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public final void info(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public final void warn(String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }

    public final void error(String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }
}
