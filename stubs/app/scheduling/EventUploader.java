// Stands in for Google datatransport's Uploader: sends the stored events of a context and resets
// the store's metrics after a metrics upload. The app makes none of its own.
package app.scheduling;

import app.persistence.ChatViewRunnable;

public final class EventUploader {
    public ChatViewRunnable store;
}
