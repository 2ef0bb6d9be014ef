// Stands in for Google datatransport's Uploader: sends the stored events of a context and resets
// the store's metrics after a metrics upload.
package app.scheduling;

import app.persistence.ChatViewRunnable;

public final class EventUploader {
    public final ChatViewRunnable store;

    public EventUploader(ChatViewRunnable store) {
        this.store = store;
    }
}
