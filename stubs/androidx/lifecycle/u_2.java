// Stands in for androidx lifecycle's LiveData.ObserverWrapper (shrunk to androidx.lifecycle.u_2): the
// app only casts a LiveData's (w_2) observer entries to it.
package androidx.lifecycle;

public class u_2 {
}
