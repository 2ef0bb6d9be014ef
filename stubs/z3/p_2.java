// Stands in for Play core's provider (shrunk javax.inject Provider): b hands out the value.
package z3;

public interface p_2 {
    Object b();
}
