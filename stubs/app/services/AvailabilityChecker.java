// Stands in for Google Play services' GoogleApiAvailability (check is isGooglePlayServicesAvailable).
// A plain stand-in: it looks the Play services package up through the package manager and compares
// its version code; no Google code runs.
package app.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AvailabilityChecker {
    public static final AvailabilityChecker instance = new AvailabilityChecker();

    /** Codes as ConnectionResult gives them. */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    public int check(Context context, int minVersion) {
        final PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        return info.getLongVersionCode() < minVersion ? SERVICE_VERSION_UPDATE_REQUIRED : SUCCESS;
    }
}
