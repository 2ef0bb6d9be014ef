// Stands in for androidx arch-core's SafeIterableMap.ListIterator (shrunk to l.e_2), the iterator
// that l.g_2.iterator() hands out: the same walk as l.d_2.
package l;

public class e_2 extends d_2 {
    public e_2(g_2 map) {
        super(map);
    }
}
