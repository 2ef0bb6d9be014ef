package futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that tells listeners when it completes; each listener runs once, on its executor.
 */
public interface ResultFuture<V> extends Future<V> {

    void addListener(Runnable listener, Executor executor);
}
