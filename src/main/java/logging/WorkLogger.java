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
    private static final String TAG_PREFIX = "work.";

    private static final WorkLogger instance = new WorkLogger();

    public static WorkLogger get() {
        return instance;
    }

    /**
     * Puts "work." before the tag and cuts it to 23 characters, so "NetworkStateTracker" gives
     * "work.NetworkStateTrack".
     */
    public static String tagWithPrefix(String tag) {
        StringBuilder builder = new StringBuilder(MAX_TAG_LENGTH);
        builder.append(TAG_PREFIX);
        int room = MAX_TAG_LENGTH - TAG_PREFIX.length();
        builder.append(tag.length() > room ? tag.substring(0, room) : tag);
        return builder.toString();
    }
}
