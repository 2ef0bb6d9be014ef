package listeners;

/**
 * Told by LifespanController when a message's lifespan has run out, with the message's reference
 * id.
 */
public interface LifespanListener {
    void onExpired(String messageReferenceId);
}
