/*
 * A process-wide instance, created on first request, that forwards disk-I/O work and main-thread
 * posts to one DefaultTaskExecutor.
 */
package app.executor;

public final class TaskExecutor {

    public final DefaultTaskExecutor executor = new DefaultTaskExecutor();
    public volatile static TaskExecutor instance = null;

    public static final ThreadExecutor threadExecutor = new ThreadExecutor(1);

    /**
     * Double-checked locking on the class; instance is volatile so the fast path never returns a
     * half-built object.
     */
    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public void executeOnDiskIo(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        executor.postToMainThread(runnable);
    }

    public boolean isMainThread() {
        return executor.isMainThread();
    }

}
