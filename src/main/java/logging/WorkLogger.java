package logging;

/**
 * WorkManager's Logger as the app's merged code names it: one process-wide instance and the tags
 * its classes log under.
 */
public final class WorkLogger {
    /**
     * Android rejects log tags longer than 23 characters.
     */
    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG_PREFIX = "WM-";

    private static final WorkLogger instance = new WorkLogger();

    public static WorkLogger get() {
        return instance;
    }

    /**
     * Prefixes the tag with "WM-" and cuts it to 23 characters, so "NetworkStateTracker" gives
     * "WM-NetworkStateTracker" and longer names lose their tail.
     */
    public static String tagWithPrefix(String tag) {
        StringBuilder builder = new StringBuilder(MAX_TAG_LENGTH);
        builder.append(TAG_PREFIX);
        int room = MAX_TAG_LENGTH - TAG_PREFIX.length();
        builder.append(tag.length() > room ? tag.substring(0, room) : tag);
        return builder.toString();
    }
}
