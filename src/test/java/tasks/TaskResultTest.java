package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ui2.DispatchTask;

/**
 * The task registry that DispatchTask actions 16 to 22 report for: a listener hears once, on its
 * executor, and only of the outcome it listens for; a continuation passes its source's failure or
 * cancellation on to the task it completes.
 */
public class TaskResultTest {

    @Test
    public void listenersHearOnlyTheirOutcomeAddedBeforeOrAfterCompletion() {
        List<Object> heard = new ArrayList<>();
        TaskResult task = new TaskResult();
        task.addSuccessListener(ExecutorHolder.direct, heard::add);
        task.addFailureListener(ExecutorHolder.direct, e -> heard.add("failed"));
        assertTrue(heard.isEmpty());

        task.setResult("value");
        task.addSuccessListener(ExecutorHolder.direct, value -> heard.add("late " + value));
        assertEquals(List.of("value", "late value"), heard);

        TaskResult failing = new TaskResult();
        IOException error = new IOException("broken");
        failing.addSuccessListener(ExecutorHolder.direct, heard::add);
        failing.addFailureListener(ExecutorHolder.direct, heard::add);
        failing.setException(error);
        assertSame(error, heard.get(2));
        assertEquals(3, heard.size());
        try {
            failing.getResult();
            fail();
        } catch (ExecutionFailure e) {
            assertSame(error, e.getCause());
        }
        try {
            failing.setResult("again");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void successContinuationChainsTheNextTaskAndPassesFailureAndCancelOn() {
        TaskResult next = new TaskResult();
        TaskResult source = new TaskResult();
        TaskResult chained = new TaskResult();
        source.listenerQueue.add(new ListenerEntry(21, ExecutorHolder.direct, (ResultContinuation) value -> {
            assertEquals("in", value);
            return next;
        }, chained));
        source.flushListeners();
        source.setResult("in");
        assertFalse(chained.complete);
        next.setResult("out");
        assertEquals("out", chained.getResult());

        IOException error = new IOException("x");
        TaskResult failed = new TaskResult();
        failed.setException(error);
        TaskResult afterFailure = new TaskResult();
        new DispatchTask(21, new ListenerEntry(21, ExecutorHolder.direct, (ResultContinuation) value -> next, afterFailure), failed).run();
        assertSame(error, afterFailure.getException());

        TaskResult canceledSource = new TaskResult();
        canceledSource.cancel();
        TaskResult afterCancel = new TaskResult();
        new DispatchTask(21, new ListenerEntry(21, ExecutorHolder.direct, (ResultContinuation) value -> next, afterCancel), canceledSource).run();
        assertTrue(afterCancel.canceled);
    }

    @Test
    public void continuationFailureIsUnwrappedAndCancelSkipsTheContinuation() {
        IOException error = new IOException("bad input");
        TaskResult source = new TaskResult();
        source.setResult(1);
        ContinuationTask failing = new ContinuationTask(task -> { throw new ExecutionFailure(error); }, new TaskResult());
        new DispatchTask(16, failing, source).run();
        assertSame(error, failing.result.getException());

        ContinuationTask doubling = new ContinuationTask(task -> (Integer) task.getResult() * 2, new TaskResult());
        new DispatchTask(16, doubling, source).run();
        assertEquals(2, doubling.result.getResult());

        TaskResult canceled = new TaskResult();
        canceled.cancel();
        List<Object> ran = new ArrayList<>();
        ContinuationTask skipped = new ContinuationTask(task -> ran.add(task), new TaskResult());
        new DispatchTask(16, skipped, canceled).run();
        assertTrue(skipped.result.canceled);
        assertTrue(ran.isEmpty());
    }
}
