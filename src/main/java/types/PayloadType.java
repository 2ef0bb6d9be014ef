package types;

/**
 * Kind of the payload carried by a message.
 */
public enum PayloadType {
    REQUEST,
    CONFERENCE,
    MESSAGE_LIKED,
    THREAD_SUBJECT_CHANGED,
    USERS_ADDED_TO_CHAT,
    USERS_REMOVED_FROM_CHAT
}
