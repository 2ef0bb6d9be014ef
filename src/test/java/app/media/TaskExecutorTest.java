package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A sync queues its steps on TaskExecutor: ApiClient.synchronizeChat and the chat sync only work
 * on a TaskExecutor thread, a step's callback counts finished steps, and SyncEndCallback (the static
 * callback) must hear once that the whole sync has ended. A logout stops what is queued.
 */
public class TaskExecutorTest {

    /** The sync threads an earlier test's app left end first; the counts start as in a new process. */
    @Before
    public void setUp() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TaskExecutor) thread.join(5000);
        }
        synchronized (TaskExecutor.queue) {
            TaskExecutor.queue.clear();
            TaskExecutor.callbacks.clear();
            TaskExecutor.threadCount = 0;
            TaskExecutor.activeCount = 0;
        }
    }

    @After
    public void tearDown() {
        TaskExecutor.callback = null;
        TaskExecutor.prepare();
    }

    @Test
    public void stepsRunOnSyncThreadsAndTheEndIsReportedOnceAfterAll() throws Exception {
        TaskExecutor.prepare();
        List<String> log = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        TaskExecutor.callback = () -> { log.add("end"); end.countDown(); };
        for (int i = 0; i < 6; i++) {
            final int step = i;
            TaskExecutor.execute(() -> {
                log.add((Thread.currentThread() instanceof TaskExecutor) ? "run" + step : "wrong thread");
                try { Thread.sleep(20); } catch (InterruptedException ignored) {}
            }, () -> log.add("done" + step));
        }
        assertTrue(TaskExecutor.isRunning());
        assertTrue(end.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);

        assertEquals(13, log.size());
        assertEquals("end", log.get(12));
        assertEquals(1, log.stream().filter("end"::equals).count());
        for (int i = 0; i < 6; i++) {
            assertTrue(log.contains("run" + i));
            assertTrue(log.indexOf("run" + i) < log.indexOf("done" + i));
        }
        assertFalse(TaskExecutor.isRunning());
    }

    @Test
    public void stopDropsQueuedStepsUntilPrepared() throws Exception {
        TaskExecutor.prepare();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch end = new CountDownLatch(1);
        List<String> log = new CopyOnWriteArrayList<>();
        TaskExecutor.callback = end::countDown;
        // Fill every thread with a blocked step, so the next ones wait in the queue.
        for (int i = 0; i < TaskExecutor.MAX_THREADS; i++) {
            TaskExecutor.execute(() -> {
                started.countDown();
                try { release.await(); } catch (InterruptedException ignored) {}
                log.add(TaskExecutor.isStopped() ? "saw stop" : "ran on");
            }, null);
        }
        TaskExecutor.execute(() -> log.add("queued step ran"), null);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        TaskExecutor.stopAll();
        TaskExecutor.execute(() -> log.add("step after stop ran"), null);
        release.countDown();
        assertTrue(end.await(5, TimeUnit.SECONDS));

        assertFalse(log.contains("queued step ran"));
        assertFalse(log.contains("step after stop ran"));
        assertFalse(log.contains("ran on"));
        assertTrue(TaskExecutor.isStopped());

        TaskExecutor.prepare();
        assertFalse(TaskExecutor.isStopped());
        CountDownLatch again = new CountDownLatch(1);
        TaskExecutor.execute(again::countDown, null);
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }
}
