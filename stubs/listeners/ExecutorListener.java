// Stands in for Play core's executor-bound completion listener: the wrapped listener is told of the
// task's outcome on the given executor, not on the thread that completed the task.
package listeners;

import java.util.concurrent.Executor;

import tasks.RoomData;

public final class ExecutorListener implements CompletionListener {
    public final Executor executor;
    public final CompletionListener listener;

    public ExecutorListener(Executor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final RoomData task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
