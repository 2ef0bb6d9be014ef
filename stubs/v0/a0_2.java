// Stands in for WorkManager's WorkManagerImpl (shrunk to v0.a0_2): d0(..) is getInstance, l the task
// executor (e(..) runs a task on it). A work manager that runs its workers in this process: unique
// periodic work is scheduled after its initial delay and then once per interval, when its network
// constraint holds; a worker is made by reflection with (Context, WorkerParameters) and run on a
// background thread; Retry runs it again after WorkManager's backoff (30 s, doubling). Work is kept
// in memory only, not across process starts.
package v0;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.text.v_2;

public class a0_2 {
    public static final long BACKOFF_MILLIS = 30000L;

    // WorkManager's serial task executor.
    public static final class TaskExecutor {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void e(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    // One enqueued request and its pending run.
    static final class Work {
        final v_2 request;
        ScheduledFuture<?> future;
        int attempt;
        boolean cancelled;

        Work(v_2 request) {
            this.request = request;
        }
    }

    private static a0_2 instance;

    public final Context a;
    public final TaskExecutor l = new TaskExecutor();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final Map<String, List<Work>> unique = new HashMap<>();

    a0_2(Context context) {
        this.a = context;
    }

    public static synchronized a0_2 d0(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new a0_2(app != null ? app : context);
        }
        return instance;
    }

    // policy is the unboxed ExistingWorkPolicy: 1 replace, 2 keep, 3 append.
    synchronized void enqueueUnique(String name, int policy, List<v_2> requests) {
        List<Work> existing = unique.get(name);
        if (existing != null && !existing.isEmpty()) {
            if (policy == 2) {
                return;
            }
            if (policy == 1) {
                cancelUnique(name);
            }
        }
        List<Work> works = unique.get(name);
        if (works == null) {
            works = new ArrayList<>();
            unique.put(name, works);
        }
        for (v_2 request : requests) {
            Work work = new Work(request);
            works.add(work);
            schedule(work, request.spec.g);
        }
    }

    public synchronized List<v_2> getUniqueWork(String name) {
        List<v_2> requests = new ArrayList<>();
        List<Work> works = unique.get(name);
        if (works != null) {
            for (Work work : works) {
                requests.add(work.request);
            }
        }
        return requests;
    }

    public void cancelUniqueWorkByName(String name) {
        cancelUnique(name);
    }

    synchronized void cancelUnique(String name) {
        List<Work> works = unique.remove(name);
        if (works == null) {
            return;
        }
        for (Work work : works) {
            work.cancelled = true;
            if (work.future != null) {
                work.future.cancel(false);
            }
        }
    }

    private synchronized void schedule(Work work, long delayMillis) {
        if (!work.cancelled) {
            work.future = scheduler.schedule(() -> run(work), Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        }
    }

    private boolean constraintsMet(v_2 request) {
        if (request.spec.j == null || request.spec.j.networkType <= 1) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private void run(Work work) {
        v_2 request = work.request;
        if (work.cancelled) {
            return;
        }
        if (!constraintsMet(request)) {
            schedule(work, BACKOFF_MILLIS);
            return;
        }
        Object result;
        try {
            WorkerParameters parameters = new WorkerParameters(request.id, Data.EMPTY, request.tags, work.attempt);
            Worker worker = (Worker) Class.forName(request.spec.c).getConstructor(Context.class, WorkerParameters.class).newInstance(a, parameters);
            result = worker.startWork().get();
        } catch (Exception e) {
            Log.e("work.run", "Work " + request.id + " failed", e);
            result = new ListenableWorker.Result.Failure(Data.EMPTY);
        }
        if (result instanceof ListenableWorker.Result.Retry) {
            long backoff = BACKOFF_MILLIS << Math.min(work.attempt, 10);
            work.attempt++;
            schedule(work, backoff);
            return;
        }
        work.attempt = 0;
        if (request.spec.h > 0) {
            schedule(work, request.spec.h);
        } else {
            synchronized (this) {
                for (List<Work> works : unique.values()) {
                    works.remove(work);
                }
            }
        }
    }
}
