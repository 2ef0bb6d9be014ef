// Stands in for the Kotlin standard library's EmptySet (shrunk to y6.l_2): a the empty set.
package y6;

import java.util.Collections;
import java.util.Set;

public final class l_2 {
    public static final Set a = Collections.emptySet();
}
