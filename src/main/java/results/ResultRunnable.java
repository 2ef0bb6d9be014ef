package results;

import app.messaging.DispatchWrapper;
import app.storage.StorageProvider;

/**
 * Posted to the main thread when an asynchronous font could not be loaded; status is the reason
 * the font provider gave. The text view waiting in the callback keeps the typeface it has, as
 * AppCompat does for a failed font.
 */
public final class ResultRunnable implements Runnable {
    public final DispatchWrapper source;
    public final StorageProvider callback;
    public final int status;

    public ResultRunnable(final DispatchWrapper source, final StorageProvider callback, final int status) {
        this.source = source;
        this.callback = callback;
        this.status = status;
    }

    @Override
    public final void run() {
        // Nothing to apply: the failed request leaves the waiting text view unchanged.
    }
}
