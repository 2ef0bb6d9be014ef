// Stands in for androidx lifecycle's Lifecycle.Event (shrunk to androidx.lifecycle.h_2): the two
// events the app sends.
package androidx.lifecycle;

public enum h_2 {
    ON_PAUSE,
    ON_STOP
}
