// Stands in for GoogleApiAvailability (shrunk): c the shared instance.
package z2;

public final class d_2 extends e_2 {
    public static final d_2 c = new d_2();
}
