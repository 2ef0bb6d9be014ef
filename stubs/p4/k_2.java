// Stands in for Firebase's Dependency (shrunk to p4.k_2): a the interface depended on, b the kind
// (1 required, 0 optional, 2 set), c the injection (0 direct, 1 provider, 2 deferred); a(Class) is
// Dependency.required.
package p4;

import components.ComponentSupport;

public final class k_2 {
    public final ComponentSupport a;
    public final int b;
    public final int c;

    public k_2(ComponentSupport a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public static k_2 a(Class<?> type) {
        return new k_2(ComponentSupport.of(type), 1, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof k_2)) {
            return false;
        }
        k_2 other = (k_2) o;
        return a.equals(other.a) && b == other.b && c == other.c;
    }

    @Override
    public int hashCode() {
        return (a.hashCode() * 31 + b) * 31 + c;
    }
}
