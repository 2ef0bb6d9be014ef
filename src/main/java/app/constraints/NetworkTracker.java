package app.constraints;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import callbacks.ResultCallback;
import network.NetworkState;

/**
 * WorkManager's NetworkStateTracker: follows the default network through NetworkStateCallback and
 * hands every changed NetworkState to its listeners.
 */
public final class NetworkTracker {
    public final ConnectivityManager connectivityManager;
    public final NetworkStateCallback networkCallback = new NetworkStateCallback(this);
    public final List<ResultCallback> listeners = new ArrayList<>();
    public NetworkState state;

    public NetworkTracker(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The first listener starts tracking; the listener is told the current state at once.
     */
    public void addListener(ResultCallback listener) {
        NetworkState current;
        synchronized (listeners) {
            if (!listeners.add(listener)) {
                return;
            }
            if (listeners.size() == 1) {
                state = NetworkStates.getActiveNetworkState(connectivityManager);
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
            current = state;
        }
        listener.accept(current);
    }

    /**
     * The last listener gone stops tracking.
     */
    public void removeListener(ResultCallback listener) {
        synchronized (listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * An unchanged state is not passed on.
     */
    public void update(NetworkState newState) {
        List<ResultCallback> current;
        synchronized (listeners) {
            if (newState == null || newState.equals(state)) {
                return;
            }
            state = newState;
            current = new ArrayList<>(listeners);
        }
        for (ResultCallback listener : current) {
            listener.accept(newState);
        }
    }
}
