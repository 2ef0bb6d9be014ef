// Stands in for androidx lifecycle's LiveData (shrunk to androidx.lifecycle.w_2), fields as the app's
// dispatch code reads them: a the data lock, b the observers, c the value, d the pending value, e
// dispatching, f dispatch invalidated; h is NOT_SET and a(..) assertMainThread.
package androidx.lifecycle;

import android.os.Looper;

public class w_2 {
    public static final Object h = new Object();

    public final Object a = new Object();
    public final l.g_2 b = new l.g_2();
    public volatile Object c = h;
    public volatile Object d = h;
    public boolean e;
    public boolean f;

    public static void a(String methodName) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException(methodName + " is for the main thread only");
        }
    }
}
