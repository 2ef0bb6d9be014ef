// Stands in for WorkManager's SettableFuture, with set and setException under their shrunk names i(..)
// and j(..): the pending result of a worker run.
package androidx.work.impl.utils.futures;

import java.util.concurrent.CompletableFuture;

public final class SettableFuture<V> extends CompletableFuture<V> {
    public boolean i(V value) {
        return complete(value);
    }

    public boolean j(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
