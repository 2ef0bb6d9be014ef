// Stands in for Play core's request for a ReviewInfo. A plain stand-in: no review service answers,
// so the request fails with ReviewError -1 (no Play Store), as a device without Play Store reports.
package w3;

import b4.ReviewClient;
import e4.ReviewError;
import listeners.TaskSource;

public final class ReviewRequestTask implements Runnable {
    public final ReviewClient client;
    public final TaskSource source;
    public final TaskSource resultSource;
    public final int kind;

    public ReviewRequestTask(ReviewClient client, TaskSource source, TaskSource resultSource, int kind) {
        this.client = client;
        this.source = source;
        this.resultSource = resultSource;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReviewClient.logger.error("No review service for " + client.packageName);
        resultSource.setException(new ReviewError(-1, 1));
    }
}
