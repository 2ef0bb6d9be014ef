package execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.messaging.WorkSpec;
import app.messaging.WorkSpec2;
import work.WorkConstraints;

/**
 * A worker run (TaskRunnable kinds 3 and 4) keeps the worker's result and tells the listener once;
 * a Retry result asks for the work to be scheduled again, a worker that throws counts as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerRunnerTest {

    public static final class RetryWorker extends Worker {
        public RetryWorker(Context context, WorkerParameters parameters) {
            super(context, parameters);
        }

        @Override
        public Result doWork() {
            return new Result.Retry();
        }
    }

    public static final class FailingWorker extends Worker {
        public FailingWorker(Context context, WorkerParameters parameters) {
            super(context, parameters);
        }

        @Override
        public Result doWork() {
            throw new IllegalStateException("no network");
        }
    }

    private final List<Object[]> executed = new ArrayList<>();

    private WorkerRunner runner(Worker worker, String id) {
        WorkSpec2 spec = new WorkSpec2(id, "ENQUEUED", worker.getClass().getName(), null, 0, 0L, 0, new WorkConstraints(false, false));
        return new WorkerRunner(worker, spec, (workSpec, needsReschedule) -> executed.add(new Object[]{workSpec, needsReschedule}));
    }

    private static WorkerParameters parameters(String id) {
        return new WorkerParameters(UUID.fromString(id), Data.EMPTY, Collections.emptySet(), 0);
    }

    @Test
    public void retryResultAsksForReschedule() {
        String id = UUID.randomUUID().toString();
        WorkerRunner runner = runner(new RetryWorker(RuntimeEnvironment.getApplication(), parameters(id)), id);

        runner.run();

        assertTrue(runner.result instanceof ListenableWorker.Result.Retry);
        assertEquals(1, executed.size());
        assertEquals(new WorkSpec(id, 0), executed.get(0)[0]);
        assertEquals(Boolean.TRUE, executed.get(0)[1]);
    }

    @Test
    public void throwingWorkerCountsAsFailedWithoutReschedule() {
        String id = UUID.randomUUID().toString();
        WorkerRunner runner = runner(new FailingWorker(RuntimeEnvironment.getApplication(), parameters(id)), id);

        runner.run();

        assertTrue(runner.result instanceof ListenableWorker.Result.Failure);
        assertEquals(1, executed.size());
        assertEquals(Boolean.FALSE, executed.get(0)[1]);
    }
}
