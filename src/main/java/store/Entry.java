package store;

/**
 * One stored value: its key and the version it was written with. A later write of the same key
 * has a higher version. The app writes none of its own.
 */
public final class Entry {
    public Key key;
    public int version;

    // The name an entry is looked up by.
    public static final class Key {
        public String name;
    }
}
