package app.paging;

/**
 * The paging side of a list adapter: whether more rows can be loaded, and the request to load
 * them.
 */
public interface ChatToggleListener {
    boolean hasMore();

    void onLoadMore();
}
