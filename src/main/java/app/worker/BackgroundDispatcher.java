/*
 * Runs work either inline or on one lazily created background thread. execute runs a task directly
 * when called from mainThread and otherwise passes it to enqueue. enqueue submits it to a shared
 * single-thread executor, so queued tasks run one at a time in submission order.
 */
package app.worker;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import support.RunnableWrapper;

import concurrency.NamedThreadFactory;

public final class BackgroundDispatcher extends Thread
{
    public static final Logger log = Logger.getLogger(BackgroundDispatcher.class.getName());
    public static final NamedThreadFactory threadFactory = new NamedThreadFactory(Thread.MIN_PRIORITY);
    public static BackgroundDispatcher mainThread;
    public static ExecutorService executor;
    public static int pendingCount = 0;

    public BackgroundDispatcher(final Runnable runnable) {
        super(runnable);
    }

    public static void execute(final Runnable cmd) {
        // If mainThread was never assigned, this is always false and every task is queued.
        final boolean isMain = (Thread.currentThread() == mainThread);
        if (isMain) {
            cmd.run();
        }
        else {
            enqueue(cmd);
        }
    }

    /**
     * Enqueue task to the single-thread executor.
     * @param r the task to execute
     */
    public static void enqueue(Runnable r) {
        Executor target;
        // The class lock makes the lazy creation happen only once, even when several threads
        // enqueue first; pendingCount is only incremented here.
        synchronized (BackgroundDispatcher.class) {
            pendingCount += 1;
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(threadFactory);
            }
            target = executor;
        }
        // Submitted outside the lock, so a slow submission does not block other callers.
        target.execute(new RunnableWrapper(r, 2));
    }
}
