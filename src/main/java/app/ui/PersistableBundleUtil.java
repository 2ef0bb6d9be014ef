/*
 * Static helpers that set boolean extras on a PersistableBundle: one marks the content as
 * sensitive, the other records whether the work is periodic.
 */
package app.ui;

import android.os.PersistableBundle;

public abstract class PersistableBundleUtil {

    public static void setSensitive(PersistableBundle extras) {
        extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
    }

    public static void setPeriodic(PersistableBundle extras, boolean isPeriodic) {
        extras.putBoolean("EXTRA_IS_PERIODIC", isPeriodic);
    }
}
