package app.callback;

/**
 * Told by a ChatListAdapter when a chat can't be checked because the check limit is reached.
 */
public interface ChatListCallback {
    void onSelectionLimitReached();
}
