// Stands in for androidx lifecycle's Lifecycle.Event (shrunk to androidx.lifecycle.h_2).
package androidx.lifecycle;

public enum h_2 {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY
}
