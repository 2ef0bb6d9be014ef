package listeners;

/**
 * Told by a radio button when it is switched on, and asked before it is switched off.
 */
public interface ChatToggleListener {
    // Called just before the button switches on; switching on can't be refused.
    void onToggledOn();

    // Returning false keeps the button on.
    boolean canToggleOff();
}
