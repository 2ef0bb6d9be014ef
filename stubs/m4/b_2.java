// Stands in for shrunk helpers of Room and Play core (merged by the shrinker): t runs a query on a
// database, K enables a component of the app.
package m4;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;

public final class b_2 {

    private b_2() {
    }

    public static Cursor t(j0.b0_2 database, m0.a_2 query) {
        return database.n(query, null);
    }

    public static void K(PackageManager packageManager, ComponentName component) {
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
