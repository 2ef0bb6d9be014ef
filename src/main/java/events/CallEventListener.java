package events;

/**
 * Call events that the camera reports to the call while it runs.
 */
public interface CallEventListener {

    void notifyFlashChanged(boolean on);
}
