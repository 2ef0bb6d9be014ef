/*
 * Each listener waits on one work spec through a latch of count one. onExecuted ignores reports
 * for any other spec; for its own spec it removes that spec's entry from the processor, stores the
 * reschedule flag and releases the latch.
 */
package app.work;

import app.messaging.DispatchWrapper;
import app.messaging.WorkSpec;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import logging.WorkLogger;

import work.ExecutionListener;

/**
 * Waits for the execution of one work spec and records whether it has to be rescheduled.
 */
public final class WorkSpecExecutionListener implements ExecutionListener
{
    public final WorkSpec workSpec;

    public final DispatchWrapper processor;

    public final CountDownLatch latch;

    public boolean needsReschedule;

    static
    {
        WorkLogger.tagWithPrefix("WorkSpecExecutionListener");
    }

    public WorkSpecExecutionListener(WorkSpec workSpec, DispatchWrapper processor)
    {
        this.workSpec = workSpec;
        this.processor = processor;
        this.latch = new CountDownLatch(1);

        needsReschedule = false;
    }

    @Override
    public final void onExecuted(WorkSpec workSpec, boolean needsReschedule)
    {
        WorkSpec expected = this.workSpec;
        if ( !expected.equals(workSpec) )
        {
            WorkLogger logger = WorkLogger.get();
            Objects.toString( workSpec );
            Objects.toString( expected );
            logger.getClass();
        }
        else
        {
            processor.removeEntry( workSpec );
            // The flag is stored before countDown, so a thread returning from latch.await() sees
            // the new value, since CountDownLatch orders the two.
            this.needsReschedule = needsReschedule;
            latch.countDown();
        }
    }
}
