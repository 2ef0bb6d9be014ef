package app.types;

/**
 * Role of a member in a chat.
 */
public enum ChatMemberType {
    OWNER,
    ADMIN,
    MEMBER
}
