package store;

/**
 * One stored value: its key and the version it was written with. A later write of the same key
 * has a higher version.
 */
public final class Entry {
    public final Key key;
    public final int version;

    public Entry(final Key key, final int version) {
        this.key = key;
        this.version = version;
    }

    // The name an entry is looked up by.
    public static final class Key {
        public final String name;

        public Key(final String name) {
            this.name = name;
        }
    }
}
