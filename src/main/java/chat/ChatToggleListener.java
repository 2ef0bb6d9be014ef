package chat;

/**
 * Asked by a toggle before it switches on, and told when it switches off.
 */
public interface ChatToggleListener {
    // Called just before the toggle switches off.
    void onToggle();

    // Returning false keeps the toggle off.
    boolean canToggle();
}
