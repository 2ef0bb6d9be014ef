// Stands in for GoogleApiAvailabilityLight (shrunk): b says whether Play services of at least
// that version are present. A plain stand-in: there are no Play services here, so the answer is
// SERVICE_MISSING (1).
package z2;

import android.content.Context;

public class e_2 {
    public static final int SERVICE_MISSING = 1;

    public int b(Context context, int minVersion) {
        return SERVICE_MISSING;
    }
}
