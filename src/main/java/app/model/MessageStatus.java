package app.model;

/**
 * Delivery state of an outgoing message, from queued to confirmed by the server.
 */
public enum MessageStatus {
    QUEUEING,
    QUEUED,
    SENT,
    SENT_CONFIRMED
}
