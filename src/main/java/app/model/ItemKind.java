package app.model;

/**
 * Kind of an item in a list or a search result. key is the name a search request asks the
 * backend for.
 */
public enum ItemKind {
    THREAD("thread"),
    CHANNEL("channel"),
    COWORKER("coworker"),
    CONTACT("contact"),
    PRIVATE("private"),
    MESSAGE("message"),
    CHATMESSAGE("chatmessage"),
    ATTACHMENT("attachment"),
    NOTIFICATION("notification");

    public final String key;

    ItemKind(String key) {
        this.key = key;
    }
}
