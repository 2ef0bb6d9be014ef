// Stands in for Play core's review service client. A plain stand-in: no Play Store is installed here,
// so binder stays null and every review request fails as "not available", unless a test's own call
// sets available first (a Play Store that has a review to show).
package b4;

import android.content.Context;

import m0.PlayLogger;
import z3.ServiceBinder;

public final class ReviewClient {
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    /** Set only by a test's own call. */
    public static boolean available;

    public final String packageName;
    public final ServiceBinder binder = available ? new ServiceBinder() : null;

    public ReviewClient(Context context) {
        this.packageName = context.getPackageName();
    }
}
