package app.work;

import app.tasks2.DispatchTask;
import app.messaging.DispatchWrapper;

import app.executor.TaskExecutor;

import androidx.work.impl.WorkDatabase;

import logging.WorkLogger;

import work.AppComponent;

/**
 * Runs the dispatch task for a tag inside a transaction of the work manager's storage.
 */
public final class GcmDispatcher
{
    public static final int DEFAULT_STATE;

    static
    {
        DEFAULT_STATE = 0;
        WorkLogger.tagWithPrefix("WrkMgrGcmDispatcher");
    }

    public final TaskExecutor taskExecutor;
    public final AppComponent workManager;

    public final DispatchWrapper locks;

    public GcmDispatcher(AppComponent workManager, TaskExecutor taskExecutor)
    {
        this.locks = new DispatchWrapper( 2 );
        this.workManager = workManager;
        this.taskExecutor = taskExecutor;
    }

    public void runWithWakeLock(final String tag)
    {
        final WorkDatabase workLock = workManager.database;
        DispatchTask task = new DispatchTask( 4, this, workLock, tag );
        // The task runs inside one transaction. If task.run() throws, setTransactionSuccessful()
        // is skipped, endTransaction() still runs in the finally block, the exception propagates
        // and the last line is not reached.
        workLock.beginTransaction();
        try
        {
            task.run();
            workLock.setTransactionSuccessful();
        }
        finally
        {
            workLock.endTransaction();
        }

        WorkLogger.get().getClass();
    }
}
