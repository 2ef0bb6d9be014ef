package extraction;

import app.ui2.DispatchTask;

/**
 * Records the joined pack file in the store, under the store's lock (DispatchTask action 26).
 */
public final class MergeTaskRunner {

    public final SessionStore store;

    public MergeTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(MergeTask task) {
        store.runLocked(new DispatchTask(26, task, this));
    }
}
