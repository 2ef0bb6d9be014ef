package scroll;

/**
 * Told by a LockableScrollView of each scroll position and of reaching its top or bottom.
 */
public interface ScrollCallback {
    void onScrolled(int offset);

    void onScrolledToBottom();

    void onScrolledToTop();
}
