// Stands in for Google Play services' Preconditions and datatransport's Logging helpers: argument
// and state checks, and the log tag and debug line of a component.
package base;

import android.util.Log;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("value missing");
        }
        return reference;
    }

    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    // The app's upload code logs under "upload." and the component's name.
    public static String logTag(String tag) {
        return "upload." + tag;
    }

    // Logs format with the argument at debug level when the tag is enabled for it.
    public static void logDebug(Object argument, String tag, String format) {
        String logTag = logTag(tag);
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, String.format(format, argument));
        }
    }
}
