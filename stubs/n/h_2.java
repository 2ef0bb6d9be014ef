// Stands in for androidx's AbstractResolvableFuture (shrunk): value holds the outcome once set
// (a c_2 for a failure); f sets it only while unset, and i wakes everyone waiting for it.
package n;

public abstract class h_2 {
    public static final Setter f = new Setter();

    public volatile Object value;

    public static final class Setter {
        // Sets the future's value to update when it still is expect; says whether it did.
        public final boolean c(h_2 future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) {
                    return false;
                }
                future.value = update;
                return true;
            }
        }
    }

    public static void i(h_2 future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
