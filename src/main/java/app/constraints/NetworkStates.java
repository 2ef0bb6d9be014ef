/*
 * Reads the device's active network into a NetworkState made of connected, validated, metered and
 * not-roaming flags. The static block builds the prefixed NetworkStateTracker tag once and checks
 * that it is non-null.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import checks.ColorUtils;
import compat.ConnectivityCompat;
import compat.NetworkCompat;
import logging.WorkLogger;
import network.NetworkState;

public abstract class NetworkStates {
    public static final int TAG;

    static {
        TAG = 0;
        String tag = WorkLogger.tagWithPrefix("NetworkStateTracker");
        ColorUtils.checkNotNull(tag, "tagWithPrefix(\"NetworkStateTracker\")");
    }

    public static final NetworkState getActiveNetworkState(ConnectivityManager connectivityManager) {
        ColorUtils.checkNotNullParameter(connectivityManager, "<this>");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo, which means there is no active network, gives false here and also
        // for not-roaming below.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        boolean isValidated = false;
        // Before API 23 the validated flag stays false; from API 23 it is set from capability 16
        // of the active network.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                NetworkCapabilities networkCapabilities = ConnectivityCompat.getNetworkCapabilities(connectivityManager, NetworkCompat.getActiveNetwork(connectivityManager));
                if (networkCapabilities != null) {
                    isValidated = ConnectivityCompat.hasCapability(networkCapabilities, 16);
                }
            }catch (SecurityException securityException) {
                WorkLogger logger = WorkLogger.get();
                logger.getClass();
                isValidated = false;
            }
        }

        boolean isMetered = connectivityManager.isActiveNetworkMetered();
        boolean isNotRoaming = networkInfo != null && !networkInfo.isRoaming();
        return new NetworkState(isConnected,isValidated,isMetered,isNotRoaming);
    }


}
