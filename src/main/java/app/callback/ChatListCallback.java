package app.callback;

/**
 * Told by a list adapter how many entries are selected, and when a selection is refused because
 * the selection limit is reached.
 */
public interface ChatListCallback {
    void onSelectionLimitReached();

    void onCountChanged(int count);
}
