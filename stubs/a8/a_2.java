// Stands in for a shrunk library type that no class here implements: A is the cast to it, which
// lets only null through (the shrinker follows it with "throw null").
package a8;

public abstract class a_2 {

    public static void A(Object value) {
        if (value != null && !(value instanceof a_2)) {
            throw new ClassCastException("a_2 expected, got " + value.getClass().getName());
        }
    }
}
