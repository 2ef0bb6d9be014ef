// Stands in for Play core's tagged logger: messages are printf-style and go to the Android log
// under the tag given at construction.
package logging;

import android.util.Log;

public final class LogHelper {
    public final String tag;

    public LogHelper(String tag) {
        this.tag = tag;
    }

    public final int error(String format, Object... args) {
        return Log.e(tag, String.format(format, args));
    }
}
