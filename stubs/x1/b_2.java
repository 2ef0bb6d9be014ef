// Stands in for Google Play services' fused location client (shrunk): e asks for a fresh location
// for the listener when no last location is known.
package x1;

public interface b_2 {
    void e(app.ui2.v0_2 listener);
}
