package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The socket client's event thread (socket.io's EventThread, merged by R8): every socket and
 * manager step runs on this one daemon thread, in the order posted. A post from the event thread
 * itself runs at once.
 */
public final class EventLoop {
    private static volatile Thread thread;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            thread = new Thread(runnable, "socket-steps");
            thread.setDaemon(true);
            return thread;
        }
    });

    private EventLoop() {
    }

    public static void post(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            EXECUTOR.execute(task);
        }
    }
}
