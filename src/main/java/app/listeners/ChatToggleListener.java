package app.listeners;

/**
 * Asked by a check box before it is checked, and told when it is unchecked.
 */
public interface ChatToggleListener {
    // Called just before the box is unchecked.
    void onUncheck();

    // Returning false keeps the box unchecked.
    boolean canCheck();
}
