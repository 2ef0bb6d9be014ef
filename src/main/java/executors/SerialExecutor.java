package executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.dispatch.TaskRunnable;

/**
 * Runs the tasks given to it one at a time, in order, on the executor behind it. Each task is
 * wrapped in a TaskRunnable that calls scheduleNext when the task is over, even after a failure.
 */
public final class SerialExecutor implements Executor {

    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;
    public final Object lock = new Object();
    // The task running on executor now, or null
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            tasks.add(new TaskRunnable(this, command));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * Hands the next queued task to the executor. Callers hold lock.
     */
    public void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
