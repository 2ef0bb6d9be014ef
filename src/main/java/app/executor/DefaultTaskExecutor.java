/*
 * Runs background work on a fixed pool of four threads and posts work to the Android main thread
 * through a handler built on first use. The pool's threads come from DiskIoThreadFactory in its
 * counter-naming mode. The main-thread handler is created once under lock and reused by every
 * later post.
 */
package app.executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DefaultTaskExecutor {

    public final Object lock = new Object();
    public final ExecutorService diskIoPool;

    /**
     * Stays null until the first postToMainThread; volatile so a thread that skips the lock still
     * sees a fully built handler.
     */
    public volatile Handler mainHandler;

    public DefaultTaskExecutor() {
        super();
        // Passing this selects the factory's counting mode, so pool threads are named
        // arch_disk_io_0, arch_disk_io_1 and so on as they start.
        this.diskIoPool = Executors.newFixedThreadPool(4, new DiskIoThreadFactory(this));
    }

    public static Handler createHandler(Looper looper) {
        // From API 28 the public factory gives an async handler, whose messages are not held back
        // by synchronization barriers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Handler.createAsync(looper);
        // Older releases: reach the hidden async constructor, else fall back to a plain handler.
        try {
            final Constructor constructor = Handler.class
                    .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
            // Passes a null callback and true for async; each reflection failure below falls back
            // to an ordinary handler on the same looper.
            return (Handler) constructor.newInstance(looper, null, true);
        } catch (IllegalAccessException e) {
            return new Handler(looper);
        } catch (InstantiationException e) {
            return new Handler(looper);
        } catch (NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }

    public void execute(Runnable runnable) {
        diskIoPool.execute(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void postToMainThread(Runnable runnable) {
        // The unlocked test keeps later posts off the lock, and the second test inside stops two
        // racing threads from each building a handler.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

}
