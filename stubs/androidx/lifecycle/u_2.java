// Stands in for androidx lifecycle's LiveData.ObserverWrapper (shrunk to androidx.lifecycle.u_2): an
// observer of a LiveData (w_2) and the version it has seen.
package androidx.lifecycle;

public class u_2 {
    public final Object observer;
    public int lastVersion = -1;

    public u_2(Object observer) {
        this.observer = observer;
    }
}
