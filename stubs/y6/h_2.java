// Stands in for the Kotlin standard library's CollectionsKt (shrunk to y6.h_2): a0 is toCollection.
package y6;

import java.util.Collection;

public final class h_2 {
    public static Collection a0(Iterable source, Collection destination) {
        for (Object item : source) {
            destination.add(item);
        }
        return destination;
    }
}
