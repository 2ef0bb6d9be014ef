package work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.messaging.WorkSpec;
import app.messaging.WorkSpec2;
import execution.WorkerRunner;
import support.WorkIds;

/**
 * WorkManager's WorkManagerImpl as the app's merged code holds it: the process-wide work manager
 * with its task executor, its work database, the schedulers that are handed new work and the
 * processor that runs started work.
 */
public final class AppComponent {
    /**
     * WorkManager's Configuration: how many specs one scheduling pass hands out.
     */
    public static final class Configuration {
        public final int maxSchedulerLimit;

        public Configuration(int maxSchedulerLimit) {
            this.maxSchedulerLimit = maxSchedulerLimit;
        }
    }

    /**
     * WorkManager's Scheduler: is handed specs that are due to be scheduled.
     */
    public interface Scheduler {
        void schedule(WorkSpec2... workSpecs);
    }

    /**
     * WorkManager's Processor: runs the worker of each started spec on the task executor, one run
     * per spec id at a time, and forgets it once its runner reports it finished.
     */
    public static final class Processor implements ExecutionListener {
        public final AppComponent workManager;
        private final Map<String, WorkerRunner> running = new HashMap<>();

        public Processor(AppComponent workManager) {
            this.workManager = workManager;
        }

        /**
         * Returns false when the spec is unknown, already running or its worker can't be made.
         */
        public boolean startWork(StartStopToken token, Object runtimeExtras) {
            String id = token.id.id;
            WorkerRunner runner;
            synchronized (this) {
                if (running.containsKey(id)) {
                    return false;
                }
                WorkSpec2 workSpec = workManager.database.w().getWorkSpec(id);
                if (workSpec == null) {
                    return false;
                }
                Worker worker;
                try {
                    WorkerParameters parameters = new WorkerParameters(UUID.fromString(id), Data.EMPTY, Collections.emptySet(), workSpec.runAttemptCount);
                    worker = (Worker) Class.forName(workSpec.workerClassName).getConstructor(Context.class, WorkerParameters.class).newInstance(workManager.context, parameters);
                } catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
                    return false;
                }
                runner = new WorkerRunner(worker, workSpec, this);
                running.put(id, runner);
            }
            workManager.taskExecutor.execute(runner);
            return true;
        }

        public synchronized WorkSpec2 getRunningWorkSpec(String id) {
            WorkerRunner runner = running.get(id);
            return runner != null ? runner.workSpec : null;
        }

        /**
         * The worker keeps running on its thread; its result is no longer waited for.
         */
        public synchronized boolean stopWork(StartStopToken token) {
            WorkerRunner runner = running.get(token.id.id);
            if (runner == null || !WorkIds.generationalId(runner.workSpec).equals(token.id)) {
                return false;
            }
            running.remove(token.id.id);
            runner.resultFuture.cancel(true);
            return true;
        }

        @Override
        public synchronized void onExecuted(WorkSpec workSpec, boolean needsReschedule) {
            running.remove(workSpec.id);
            if (needsReschedule) {
                // A retried spec goes back to the schedulers on their next pass.
                workManager.database.w().k(-1L, workSpec.id);
            }
        }
    }

    private static AppComponent instance;

    public final Context context;
    public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    public final WorkDatabase database = new WorkDatabase();
    public final Configuration configuration = new Configuration(20);
    public final List<Scheduler> schedulers = new ArrayList<>();
    public final Processor processor = new Processor(this);

    public AppComponent(Context context) {
        this.context = context;
    }

    public static synchronized AppComponent getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new AppComponent(appContext != null ? appContext : context);
        }
        return instance;
    }

    public void stopWork(StartStopToken token) {
        processor.stopWork(token);
    }
}
