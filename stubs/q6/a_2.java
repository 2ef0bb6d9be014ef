// Stands in for Kotlin's Intrinsics (shrunk): k checks a parameter, j an expression value, for
// null; c is areEqual (null-safe equals).
package q6;

public final class a_2 {

    private a_2() {
    }

    public static void k(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("argument " + name + " is null");
        }
    }

    public static boolean c(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void j(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " gave null");
        }
    }
}
