package extraction;

import android.content.Intent;

import app.ui2.DispatchTask;

import java.util.concurrent.Executor;

/**
 * Hands each intent of the pack service to its controller on the executor (DispatchTask action
 * 25).
 */
public final class IntentDispatcher {

    public final ExtractionController handler;
    public final Executor executor;

    public IntentDispatcher(ExtractionController handler, Executor executor) {
        this.handler = handler;
        this.executor = executor;
    }

    public final void dispatch(Intent intent) {
        executor.execute(new DispatchTask(25, intent, this));
    }
}
