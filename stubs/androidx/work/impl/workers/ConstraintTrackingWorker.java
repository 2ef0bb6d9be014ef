// Stands in for WorkManager's ConstraintTrackingWorker: runs the worker named by its
// ARGUMENT_CLASS_NAME input (the stand-in work manager has checked the constraints already).
package androidx.work.impl.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ConstraintTrackingWorker extends Worker {
    public static final String ARGUMENT_CLASS_NAME = "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME";

    public ConstraintTrackingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        String className = getWorkerParameters().inputData.getString(ARGUMENT_CLASS_NAME);
        if (className == null || className.isEmpty()) {
            return new ListenableWorker.Result.Failure(Data.EMPTY);
        }
        try {
            Worker delegate = (Worker) Class.forName(className).getConstructor(Context.class, WorkerParameters.class).newInstance(getApplicationContext(), getWorkerParameters());
            Object result = delegate.startWork().get();
            return result instanceof Result ? (Result) result : new ListenableWorker.Result.Failure(Data.EMPTY);
        } catch (Exception e) {
            return new ListenableWorker.Result.Failure(Data.EMPTY);
        }
    }
}
