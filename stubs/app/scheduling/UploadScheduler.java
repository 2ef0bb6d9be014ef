// Stands in for Google datatransport's WorkScheduler: plans an upload for a context.
package app.scheduling;

import app.runtime.UploadContext;

public interface UploadScheduler {
    void schedule(UploadContext context, int attempt, boolean force);
}
