// Stands in for Google Play services' OnCompleteListener (shrunk): g is told the completed task.
package v3;

public interface d_2 {
    void g(p_2 task);
}
