// Stands in for Firebase's Component (shrunk to p4.b_2): a the name, b the interfaces it provides,
// c its dependencies, d the instantiation (0 lazy, 1 always eager, 2 eager in default app),
// e the type (0 value, 1 set element), f the factory that builds it, g the events it publishes.
package p4;

import java.util.Collections;
import java.util.Set;

public final class b_2 {
    public final String a;
    public final Set b;
    public final Set c;
    public final int d;
    public final int e;
    public final Object f;
    public final Set g;

    public b_2(String a, Set b, Set c, int d, int e, Object f, Set g) {
        this.a = a;
        this.b = Collections.unmodifiableSet(b);
        this.c = Collections.unmodifiableSet(c);
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = Collections.unmodifiableSet(g);
    }
}
