/*
 * Connectivity callback that refreshes a NetworkTracker whenever the system reports changed
 * capabilities or a lost network. Beyond the null checks, both handlers ignore the network
 * argument and recompute the active network's state from the tracker's ConnectivityManager.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import checks.ColorUtils;
import logging.WorkLogger;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkTracker tracker;

    public NetworkStateCallback(NetworkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        ColorUtils.checkNotNullParameter(network, "network");
        ColorUtils.checkNotNullParameter(networkCapabilities, "capabilities");
        WorkLogger logger = WorkLogger.get();
        int tag = NetworkStates.TAG;
        networkCapabilities.toString();
        logger.getClass();
        this.tracker.update(NetworkStates.getActiveNetworkState(this.tracker.connectivityManager));
    }

    @Override
    public final void onLost(Network network) {
        ColorUtils.checkNotNullParameter(network, "network");
        WorkLogger logger = WorkLogger.get();
        int tag = NetworkStates.TAG;
        logger.getClass();
        // After a loss the active network may be a different one or none at all;
        // getActiveNetworkState reports none as not connected.
        this.tracker.update(NetworkStates.getActiveNetworkState(this.tracker.connectivityManager));
    }
}
