package executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The serial queue hands over one task at a time, and a task that throws still lets the next one
 * go (TaskRunnable kind 7 schedules the next task in its finally block).
 */
public class SerialExecutorTest {

    private final List<Runnable> handedOver = new ArrayList<>();
    private final SerialExecutor queue = new SerialExecutor(handedOver::add);

    @Test
    public void failingTaskStillStartsTheNextOne() {
        List<String> ran = new ArrayList<>();
        queue.execute(() -> {
            throw new IllegalStateException("task failed");
        });
        queue.execute(() -> ran.add("second"));
        assertEquals(1, handedOver.size());

        try {
            handedOver.get(0).run();
        } catch (IllegalStateException expected) {
        }
        assertEquals(2, handedOver.size());
        handedOver.get(1).run();

        assertEquals(1, ran.size());
        assertNull(queue.active);
    }
}
