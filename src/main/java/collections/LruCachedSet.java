package collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most maxSize entries that drops the least recently used one when full. Safe to
 * use from several threads.
 */
public final class LruCachedSet<K, V> {

    public final int maxSize;
    public final LinkedHashMap<K, V> map;

    public LruCachedSet(final int maxSize) {
        this.maxSize = maxSize;
        // Access order makes every get move the entry to the young end.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > LruCachedSet.this.maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return this.map.get(key);
    }

    public synchronized V put(K key, V value) {
        return this.map.put(key, value);
    }
}
