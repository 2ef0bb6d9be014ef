// Stands in for androidx lifecycle's LifecycleRegistry (shrunk to androidx.lifecycle.r_2): h(..) takes
// the process's pause and stop events. No one in the app observes them, so the registry keeps the
// last one only.
package androidx.lifecycle;

public class r_2 {
    public volatile h_2 last;

    public void h(h_2 event) {
        last = event;
    }
}
