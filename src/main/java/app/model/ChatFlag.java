package app.model;

/**
 * Follow-up flag of a chat. value is the name the backend knows the flag by.
 */
public enum ChatFlag {
    NONE("none"),
    FLAGGED("flagged"),
    DONE("done");

    public final String value;

    ChatFlag(String value) {
        this.value = value;
    }
}
