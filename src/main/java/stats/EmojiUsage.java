package stats;

/**
 * One row of the recently used emoji table: the emoji's code and how often it was used.
 */
public final class EmojiUsage {

    public long id;
    public String emoji;
    public long count;
}
