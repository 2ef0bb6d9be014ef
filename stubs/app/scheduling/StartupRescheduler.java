// Stands in for Google datatransport's WorkInitializer: at start every stored context gets its
// upload planned again. The app makes none of its own.
package app.scheduling;

import app.persistence.ChatViewRunnable;

public final class StartupRescheduler {
    public ChatViewRunnable store;
    public UploadScheduler scheduler;
}
