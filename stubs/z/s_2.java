// Stands in for androidx.core's WindowInsetsCompat.BuilderImpl29 (shrunk): the insets builder for
// API 29.
package z;

public class s_2 extends r_2 {
    // Builds as r_2 does; the platform's builder covers API 29.
}
