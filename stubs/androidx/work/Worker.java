// Stands in for WorkManager's androidx.work.Worker: doWork runs on a background thread; g() is the
// shrunk name of the call that produces the result, e the future that receives it.
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

public abstract class Worker extends ListenableWorker {
    public final SettableFuture<Object> e = new SettableFuture<>();

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    public u0.l_2 g() {
        return doWork();
    }

    // Runs the work on the calling thread and completes e with the result or the failure.
    public final SettableFuture<Object> startWork() {
        try {
            e.i(g());
        } catch (Throwable th) {
            e.j(th);
        }
        return e;
    }
}
