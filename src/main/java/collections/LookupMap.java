package collections;

import java.util.HashMap;

/**
 * A plain key-to-value map (used for the callbacks waiting on a font load, keyed by font key).
 * Callers guard it with their own lock.
 */
public final class LookupMap<K, V> extends HashMap<K, V> {
}
