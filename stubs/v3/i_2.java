// Stands in for Google Play services' result callback (shrunk): b is told the outcome.
package v3;

public interface i_2 {
    void b(a3.d_2 result);
}
