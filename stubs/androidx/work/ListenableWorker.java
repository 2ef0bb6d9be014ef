// Stands in for WorkManager's androidx.work.ListenableWorker: the context and parameters a worker
// runs with, and the results it reports.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    public abstract static class Result extends u0.l_2 {
        public static final class Success extends Result {
            public final Data outputData;

            public Success(Data outputData) {
                this.outputData = outputData;
            }
        }

        public static final class Retry extends Result {
            public Retry() {
            }
        }

        public static final class Failure extends Result {
            public final Data outputData;

            public Failure(Data outputData) {
                this.outputData = outputData;
            }
        }
    }

    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final WorkerParameters getWorkerParameters() {
        return workerParams;
    }
}
