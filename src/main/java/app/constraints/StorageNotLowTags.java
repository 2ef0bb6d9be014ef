/*
 * Holds a TAG of 0 and, when the class loads, builds the prefixed StorageNotLowTracker tag and
 * checks that it is non-null.
 */
package app.constraints;

import checks.ColorUtils;
import logging.WorkLogger;

public abstract class StorageNotLowTags {
    public static final int TAG;

    static {
        TAG = 0;
        String tag = WorkLogger.tagWithPrefix("StorageNotLowTracker");
        ColorUtils.checkNotNull(tag, "tagWithPrefix(\"StorageNotLowTracker\")");
    }
}
