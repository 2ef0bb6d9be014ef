package app.model;

/**
 * Kind of a chat: a group thread or a one-to-one conversation with a coworker, contact or private user.
 */
public enum ChatType {
    GROUP,
    COWORKER,
    CONTACT,
    PRIVATE
}
