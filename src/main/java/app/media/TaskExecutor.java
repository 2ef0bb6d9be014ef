package app.media;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * The threads a sync runs on. execute queues a task; up to MAX_THREADS of these threads take the
 * tasks in order, and after each task its own SyncCallback runs on the same thread. Once the last
 * queued task has finished, the static callback hears that the sync has ended.
 * stopAll() drops what is still queued and makes isStopped() true, so running tasks return early,
 * while the thread that called it runs its teardown (until that thread ends); prepare() clears that
 * before a new sync is queued.
 */
public final class TaskExecutor extends Thread {

    public static final int MAX_THREADS = 4;

    public static final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public static final ArrayDeque<SyncCallback> callbacks = new ArrayDeque<>();

    // Threads alive and tasks running; both guarded by queue.
    public static int threadCount = 0;
    public static int activeCount = 0;

    public static volatile boolean stopped = false;

    // The thread whose teardown the stop covers
    public static volatile Thread stopper;

    // Told on a sync thread when the queue has run empty
    public static volatile SyncCallback callback;

    public TaskExecutor() {
        super("sync");
    }

    /**
     * Queues the task; done, if not null, runs after it on the same thread. Nothing is queued while
     * stopped.
     */
    public static void execute(Runnable task, SyncCallback done) {
        synchronized (queue) {
            if (isStopped()) return;
            queue.add(task);
            callbacks.add(done != null ? done : NO_CALLBACK);
            if (threadCount < MAX_THREADS && threadCount < queue.size() + activeCount) {
                threadCount++;
                new TaskExecutor().start();
            }
        }
    }

    // Stands for a null callback in the queue (ArrayDeque holds no nulls); it does nothing.
    public static final SyncCallback NO_CALLBACK = () -> {};

    /**
     * Clears a previous stop before a new sync is queued.
     */
    public static void prepare() {
        stopped = false;
    }

    /**
     * Drops the queued tasks; running tasks see isStopped() and return.
     */
    public static void stopAll() {
        stopper = Thread.currentThread();
        stopped = true;
        synchronized (queue) {
            queue.clear();
            callbacks.clear();
        }
    }

    public static boolean isStopped() {
        return stopped && stopper.isAlive();
    }

    public static boolean isBlocked() {
        return isStopped();
    }

    public static boolean isShutdown() {
        return isStopped();
    }

    public static boolean isDisabled() {
        return isStopped();
    }

    public static boolean isCancelled() {
        return isStopped();
    }

    /**
     * True while a queued task waits or runs.
     */
    public static boolean isRunning() {
        synchronized (queue) {
            return activeCount > 0 || !queue.isEmpty();
        }
    }

    public static boolean isBusy() {
        return isRunning();
    }

    public static boolean isInBackground() {
        return isRunning();
    }

    public static boolean isReady() {
        return !isRunning();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            SyncCallback done;
            synchronized (queue) {
                task = queue.poll();
                if (task == null) {
                    threadCount--;
                    return;
                }
                done = callbacks.poll();
                activeCount++;
            }
            boolean ended;
            try {
                task.run();
                // A task that threw does not count as done.
                done.onSynced();
            } catch (RuntimeException e) {
                Log.e("TaskExecutor", "sync task failed", e);
            } finally {
                synchronized (queue) {
                    activeCount--;
                    ended = activeCount == 0 && queue.isEmpty();
                }
            }
            SyncCallback end = callback;
            if (ended && end != null) end.onSynced();
        }
    }
}
