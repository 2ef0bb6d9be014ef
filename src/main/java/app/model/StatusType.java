package app.model;

/**
 * Presence status of a user.
 */
public enum StatusType {
    ONLINE,
    AWAY,
    BUSY,
    OFFLINE
}
