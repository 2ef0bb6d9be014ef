// Stands in for androidx.core's WindowInsetsCompat.BuilderImpl30 (shrunk): the insets builder for
// API 30 and up.
package z;

public final class t_2 extends s_2 {
    // Builds as s_2 does; the platform's builder covers API 30 and up.
}
