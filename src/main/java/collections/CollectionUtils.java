package collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies between collection kinds.
 */
public final class CollectionUtils {

    // A new list holding the elements in iteration order.
    public static List toList(final Iterable iterable) {
        final List list = new ArrayList<>();
        for (final Object element : iterable) {
            list.add(element);
        }
        return list;
    }
}
