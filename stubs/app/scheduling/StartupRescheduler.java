// Stands in for Google datatransport's WorkInitializer: at start every stored context gets its
// upload planned again.
package app.scheduling;

import app.persistence.ChatViewRunnable;

public final class StartupRescheduler {
    public final ChatViewRunnable store;
    public final UploadScheduler scheduler;

    public StartupRescheduler(ChatViewRunnable store, UploadScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
