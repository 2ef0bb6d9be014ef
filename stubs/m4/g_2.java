// Stands in for Firebase's FirebaseApp (shrunk to m4.g_2): e(..) is initializeApp. A plain stand-in:
// it keeps the application context for the messaging stand-in; no Google service is reached.
package m4;

import android.content.Context;

public final class g_2 {
    private static g_2 instance;

    public final Context context;

    private g_2(Context context) {
        this.context = context;
    }

    // Only the first call sets the default app up; later calls return it.
    public static synchronized g_2 e(Context context, i_2 options) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new g_2(app != null ? app : context);
        }
        return instance;
    }

    public static synchronized g_2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("push is not set up yet: RensatorApplication sets it up at start (e(..))");
        }
        return instance;
    }
}
