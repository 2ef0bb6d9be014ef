// Stands in for androidx lifecycle's LifecycleOwner (shrunk to androidx.lifecycle.o_2); the app only
// hands an owner to a LifecycleRegistry (r_2).
package androidx.lifecycle;

public interface o_2 {
}
