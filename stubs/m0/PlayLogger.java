// Stands in for Play core's logger: writes to the Android log under its tag.
package m0;

import android.util.Log;

import java.util.Locale;

public final class PlayLogger {
    private final String tag;

    public PlayLogger(String tag) {
        this.tag = tag;
    }

    public final void debug(String format, Object[] args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public final void error(String message) {
        Log.e(tag, message);
    }
}
