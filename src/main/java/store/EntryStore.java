package store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries by their id, in the order they were stored.
 */
public final class EntryStore {
    public final Map<Object, Entry> entries = new LinkedHashMap<>();
}
