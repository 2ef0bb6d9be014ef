package extraction;

import android.content.Intent;
import android.os.Bundle;

import app.ui2.DispatchTask;
import events.ListenerRegistry;

import java.util.concurrent.Executor;

/**
 * Takes the session updates of the pack service: each update is recorded in the session store on
 * the executor, and the extractor loop runs when it brings new work (DispatchTask action 23).
 */
public final class ExtractionController extends ListenerRegistry {

    public final SessionStore sessionStore;
    public final ExtractorLoop extractorLoop;
    public final Executor executor;

    public ExtractionController(SessionStore sessionStore, ExtractorLoop extractorLoop, Executor executor) {
        this.sessionStore = sessionStore;
        this.extractorLoop = extractorLoop;
        this.executor = executor;
    }

    public final void handle(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            executor.execute(new DispatchTask(23, bundle, this));
        }
    }
}
