package support;

import java.util.logging.Level;

import app.worker.BackgroundDispatcher;

/**
 * Runs one task queued on BackgroundDispatcher. A task that throws is logged and rethrown. When
 * the last pending task ends, the executor is shut down and forgotten, so the next task starts a
 * new event thread.
 */
public final class RunnableWrapper implements Runnable {

    public final Runnable task;
    public final int kind;

    public RunnableWrapper(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            BackgroundDispatcher.log.log(Level.SEVERE, "a queued task failed", e);
            throw e;
        } finally {
            synchronized (BackgroundDispatcher.class) {
                BackgroundDispatcher.pendingCount--;
                if (BackgroundDispatcher.pendingCount == 0) {
                    BackgroundDispatcher.executor.shutdown();
                    BackgroundDispatcher.executor = null;
                    BackgroundDispatcher.mainThread = null;
                }
            }
        }
    }
}
