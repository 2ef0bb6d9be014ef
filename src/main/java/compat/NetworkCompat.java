package compat;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * WorkManager's NetworkApi23: the active network call of API 23.
 */
public final class NetworkCompat {
    private NetworkCompat() {
    }

    public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
        return connectivityManager.getActiveNetwork();
    }
}
