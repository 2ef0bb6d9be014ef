package app.types;

/**
 * State of a message checksum check.
 */
public enum ChecksumStatus {
    NO_CHECKSUM,
    CHECKSUM_VALID,
    UNREPORTED_INVALID,
    REPORTED_INVALID
}
