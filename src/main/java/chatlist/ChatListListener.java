package chatlist;

/**
 * Marks a listener that a chat list may hold; the list calls nothing on it.
 */
public interface ChatListListener {
}
