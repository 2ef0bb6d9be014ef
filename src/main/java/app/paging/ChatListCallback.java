package app.paging;

/**
 * Told by a UserListAdapter how many users it counts (offset, invited and selected) and when
 * paging has loaded them all.
 */
public interface ChatListCallback {
    void onCountChanged(int count);

    void onAllLoaded();
}
