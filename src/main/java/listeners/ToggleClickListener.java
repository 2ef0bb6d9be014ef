package listeners;

/**
 * Told by a CustomListView of drags past its top or bottom edge (each step and the running
 * offset, then the offset on release) and of the list reaching or leaving an edge.
 */
public interface ToggleClickListener {
    void onOverscroll(int offset, int totalOffset);

    void onOverscrollReleased(int totalOffset);

    void onScrolledToBottom();

    void onScrolledToTop();

    // delta is the overscroll offset still held when the list left the edge.
    void onScrolledAway(int delta);
}
