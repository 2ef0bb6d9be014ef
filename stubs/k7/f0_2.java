// Stands in for okhttp's RealCall (shrunk): b its retry interceptor, whose b is the stream
// allocation the call's connection came from.
package k7;

public final class f0_2 {
    public final Retry b;

    public static final class Retry {
        public final n7.f_2 b;

        public Retry(n7.f_2 allocation) {
            this.b = allocation;
        }
    }

    public f0_2(n7.f_2 allocation) {
        this.b = new Retry(allocation);
    }
}
