// Stands in for okhttp's RealCall (shrunk): b its retry step, whose b is the stream allocation the
// call's connection came from. The app makes no call of its own, so nothing sets them.
package k7;

public final class f0_2 {
    public Retry b;

    public static final class Retry {
        public n7.f_2 b;
    }
}
