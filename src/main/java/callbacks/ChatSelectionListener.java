package callbacks;

/**
 * Told of an emoji picked in a panel (an EmojiImageView reports its code), and of an emoji taken
 * out of the recently used list.
 */
public interface ChatSelectionListener {
    void onSelected(String emoji);

    void onEmojiRemoved(String emoji);
}
