// Stands in for Firebase messaging's WakeLockHolder: a push intent handed to the messaging service
// is marked wakeful while it is handled. This process takes no wake lock for it, so completing the
// intent only clears the mark.
package app.push;

import android.content.Intent;

public final class DisclaimerComparator {
    public static final String EXTRA_WAKEFUL_INTENT = "app.push.wakeful";

    private DisclaimerComparator() {
    }

    public static void handleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_WAKEFUL_INTENT, false)) {
            intent.putExtra(EXTRA_WAKEFUL_INTENT, false);
        }
    }
}
