package delay;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import app.dispatch.TaskRunnable;
import app.messaging.WorkSpec2;
import work.AppComponent;

/**
 * WorkManager's DelayedWorkTracker: hands a spec to the scheduler once its delay has passed. A
 * spec scheduled again replaces its earlier pending hand-over.
 */
public final class DelayedScheduler {
    public final AppComponent.Scheduler scheduler;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    public DelayedScheduler(AppComponent.Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void schedule(WorkSpec2 workSpec, long delayMillis) {
        Runnable handOver = new TaskRunnable(5, this, workSpec);
        synchronized (pending) {
            Runnable previous = pending.put(workSpec.id, handOver);
            if (previous != null) {
                handler.removeCallbacks(previous);
            }
        }
        handler.postDelayed(handOver, Math.max(0L, delayMillis));
    }
}
