// Stands in for an interface the shrinker placed in androidx.lifecycle: an event sink the app's call
// handlers implement, a(..) emitting a named event with its value.
package androidx.lifecycle;

public interface j_2 {
    void a(String event, Object value);
}
