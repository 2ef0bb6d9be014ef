// Stands in for androidx arch-core's SafeIterableMap (shrunk to l.g_2): an insertion-ordered map that
// may change while iterated; c holds the live iterators (l.d_2).
package l;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class g_2 {
    final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
    public final WeakHashMap<Object, Boolean> c = new WeakHashMap<>();

    public synchronized e_2 iterator() {
        e_2 iterator = new e_2(this);
        c.put(iterator, Boolean.FALSE);
        return iterator;
    }

    synchronized List<Map.Entry<Object, Object>> snapshot() {
        return new ArrayList<>(map.entrySet());
    }

    synchronized boolean contains(Object key) {
        return map.containsKey(key);
    }
}
