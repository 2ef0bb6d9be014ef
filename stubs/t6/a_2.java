// Stands in for engine.io's EventThread (shrunk): a runs a task on the single event thread.
package t6;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class a_2 {
    private static final ExecutorService EVENT_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "socket-events");
        thread.setDaemon(true);
        return thread;
    });

    private a_2() {
    }

    public static void a(Runnable task) {
        EVENT_THREAD.execute(task);
    }
}
