package app.model;

/**
 * Quality an attachment is sent in. ASK makes the app ask each time; the others are stored by ordinal.
 */
public enum ChatTarget {
    ASK,
    LOW,
    MEDIUM,
    HIGH,
    ORIGINAL
}
