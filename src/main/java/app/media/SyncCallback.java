package app.media;

/**
 * Hears that sync work on the {@link TaskExecutor} threads has finished: the callback given to
 * execute after its task, the static TaskExecutor.callback once no queued task is left.
 */
public interface SyncCallback {

    void onSynced();
}
