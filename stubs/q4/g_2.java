// Stands in for androidx's ResolvableFuture (shrunk): a future completed from outside.
package q4;

import n.h_2;

public final class g_2 extends h_2 {
    // Completion goes through h_2.f and h_2.i.
}
