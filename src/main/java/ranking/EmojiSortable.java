package ranking;

/**
 * An entry that keeps the place it was given in its list; SortComparator kind 2 restores that
 * order.
 */
public class EmojiSortable {
    public final int position;

    public EmojiSortable(int position) {
        this.position = position;
    }
}
