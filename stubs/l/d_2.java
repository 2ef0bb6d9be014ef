// Stands in for androidx arch-core's SafeIterableMap.IteratorWithAdditions (shrunk to l.d_2): walks
// the entries present when it started, skipping any removed meanwhile.
package l;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class d_2 implements Iterator<Map.Entry<Object, Object>> {
    private final g_2 map;
    private final List<Map.Entry<Object, Object>> entries;
    private int index;

    public d_2(g_2 map) {
        this.map = map;
        this.entries = map.snapshot();
    }

    @Override
    public boolean hasNext() {
        while (index < entries.size() && !map.contains(entries.get(index).getKey())) {
            index++;
        }
        return index < entries.size();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return entries.get(index++);
    }
}
