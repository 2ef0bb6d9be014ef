// Stands in for Play core's request for a ReviewInfo. A plain stand-in: it only runs when a test made
// the review service available (b4.ReviewClient.available), and then hands out a review to show; the
// dialog stand-in (PlayCoreDialogWrapperActivity) needs no confirmation intent.
package w3;

import b4.ReviewClient;
import listeners.TaskSource;
import review.ReviewInfoData;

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
        ReviewClient.logger.debug("requestReviewFlow (%s)", new Object[]{client.packageName});
        resultSource.setResult(new ReviewInfoData(null, false));
    }
}
