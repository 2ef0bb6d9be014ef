// Stands in for WorkManager's Logger (shrunk to u0.n_2): a() is Logger.get().
package u0;

import android.util.Log;

public class n_2 {
    private static final n_2 instance = new n_2();

    public static n_2 a() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
