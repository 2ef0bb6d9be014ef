// Stands in for Play core's asset pack transaction body (shrunk): b runs inside the pack
// database's transaction and returns its result.
package w3;

public interface s0_2 {
    Object b();
}
