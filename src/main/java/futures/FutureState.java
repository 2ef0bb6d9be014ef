package futures;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

/**
 * A future completed once, from outside: value is null while pending and then holds the result,
 * a Failure, or a CancelledMarker. Threads in get() wait in the waiters list; listeners run when
 * the future completes, or at once when added later.
 */
public abstract class FutureState<V> implements ResultFuture<V> {

    // Stands in value for a null result.
    public static final Object NULL = new Object();

    public volatile Object value;
    public ListenerNode listeners;
    public WaiterNode waiters;

    /**
     * An exception the future completed with.
     */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public boolean set(V result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setException(Throwable throwable) {
        return complete(new Failure(throwable));
    }

    /**
     * Completes this future as the other one completes; cancelling this one cancels the other.
     */
    public boolean setFuture(final ResultFuture<? extends V> future) {
        if (value != null) return false;
        future.addListener(() -> {
            try {
                set(future.get());
            } catch (CancellationException e) {
                cancel(false);
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (Throwable t) {
                setException(t);
            }
        }, Runnable::run);
        addListener(() -> {
            if (isCancelled()) future.cancel(((CancelledMarker) value).interrupted);
        }, Runnable::run);
        return true;
    }

    public boolean complete(Object result) {
        ListenerNode done;
        WaiterNode blocked;
        synchronized (this) {
            if (value != null) return false;
            value = result;
            done = listeners;
            listeners = null;
            blocked = waiters;
            waiters = null;
        }
        for (WaiterNode w = blocked; w != null; w = w.next) {
            Thread t = w.thread;
            if (t != null) LockSupport.unpark(t);
        }
        // Listeners were pushed on the front; run them in the order they were added.
        ListenerNode reversed = null;
        while (done != null) {
            ListenerNode next = done.next;
            done.next = reversed;
            reversed = done;
            done = next;
        }
        for (ListenerNode l = reversed; l != null; l = l.next) l.executor.execute(l.task);
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (value == null) {
                ListenerNode node = new ListenerNode(listener, executor);
                node.next = listeners;
                listeners = node;
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelledMarker(mayInterruptIfRunning));
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledMarker;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        try {
            return get(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + Math.min(unit.toNanos(timeout), Long.MAX_VALUE / 2);
        WaiterNode node = new WaiterNode(Thread.currentThread());
        synchronized (this) {
            if (value == null) {
                node.next = waiters;
                waiters = node;
            }
        }
        try {
            while (value == null) {
                if (Thread.interrupted()) throw new InterruptedException();
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new TimeoutException();
                LockSupport.parkNanos(this, left);
            }
        } finally {
            node.thread = null;
        }
        return getDone(value);
    }

    @SuppressWarnings("unchecked")
    public static <V> V getDone(Object v) throws ExecutionException {
        if (v instanceof CancelledMarker) throw new CancellationException("the future was cancelled");
        if (v instanceof Failure) throw new ExecutionException(((Failure) v).exception);
        return v == NULL ? null : (V) v;
    }
}
