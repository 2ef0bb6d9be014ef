package app.model;

/**
 * Relation of a user to the account: coworker, contact or private user.
 */
public enum UserType {
    COWORKER,
    CONTACT,
    PRIVATE
}
