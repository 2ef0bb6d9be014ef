package app.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The event thread of the socket client: tasks from other threads run one after another on it, a
 * task sent from the event thread itself runs at once, and the thread goes away with the last
 * pending task.
 */
public class BackgroundDispatcherTest {

    @Test
    public void tasksRunInOrderOnOneThreadAndNestedTasksRunInline() throws Exception {
        final List<String> steps = new CopyOnWriteArrayList<>();
        final Thread[] threads = new Thread[2];
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch queued = new CountDownLatch(1);
        BackgroundDispatcher.execute(() -> {
            threads[0] = Thread.currentThread();
            awaitQuietly(queued);
            steps.add("first");
            BackgroundDispatcher.execute(() -> steps.add("nested"));
            steps.add("first end");
        });
        BackgroundDispatcher.execute(() -> {
            threads[1] = Thread.currentThread();
            steps.add("second");
            done.countDown();
        });
        queued.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", "nested", "first end", "second"), steps);
        assertEquals(threads[0], threads[1]);
        assertEquals("background-dispatch", threads[0].getName());
    }

    @Test
    public void lastTaskEndsTheEventThreadAndAThrowingTaskDoesNotStopTheQueue() throws Exception {
        final Thread[] threads = new Thread[2];
        CountDownLatch first = new CountDownLatch(1);
        BackgroundDispatcher.execute(() -> {
            threads[0] = Thread.currentThread();
            first.countDown();
        });
        assertTrue(first.await(5, TimeUnit.SECONDS));
        waitUntilIdle();
        assertNull(BackgroundDispatcher.executor);
        assertNull(BackgroundDispatcher.mainThread);

        CountDownLatch second = new CountDownLatch(1);
        BackgroundDispatcher.execute(() -> {
            throw new IllegalStateException("task failed");
        });
        BackgroundDispatcher.execute(() -> {
            threads[1] = Thread.currentThread();
            second.countDown();
        });
        assertTrue(second.await(5, TimeUnit.SECONDS));
        assertNotSame(threads[0], threads[1]);
        waitUntilIdle();
        assertEquals(0, BackgroundDispatcher.pendingCount);
    }

    private static void waitUntilIdle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (BackgroundDispatcher.class) {
                if (BackgroundDispatcher.pendingCount == 0) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
