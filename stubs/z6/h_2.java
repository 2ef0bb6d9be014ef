// Stands in for the Kotlin standard library's SetBuilder (shrunk to z6.h_2): an insertion-ordered set
// that is filled and then built (w3.o0_2.d), after which it is read-only.
package z6;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class h_2 extends AbstractSet<Object> {
    private final LinkedHashSet<Object> items = new LinkedHashSet<>();
    private boolean built;

    @Override
    public boolean add(Object item) {
        if (built) {
            throw new UnsupportedOperationException();
        }
        return items.add(item);
    }

    @Override
    public Iterator<Object> iterator() {
        final Iterator<Object> iterator = items.iterator();
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                return iterator.next();
            }
        };
    }

    @Override
    public int size() {
        return items.size();
    }

    public h_2 build() {
        built = true;
        return this;
    }
}
