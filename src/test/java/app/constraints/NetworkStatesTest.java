package app.constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import network.NetworkState;

import static org.robolectric.Shadows.shadowOf;

/**
 * The work manager's network snapshot: connected and not-roaming follow the active network, and
 * with no active network both are false.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatesTest {

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void connectedNetworkIsReportedConnectedAndNotRoaming() {
        ConnectivityManager manager = connectivityManager();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        NetworkState state = NetworkStates.getActiveNetworkState(manager);

        assertTrue(state.isConnected);
        assertTrue(state.isNotRoaming);
    }

    @Test
    public void noActiveNetworkIsNeitherConnectedNorNotRoaming() {
        ConnectivityManager manager = connectivityManager();
        shadowOf(manager).setActiveNetworkInfo(null);

        NetworkState state = NetworkStates.getActiveNetworkState(manager);

        assertFalse(state.isConnected);
        assertFalse(state.isNotRoaming);
    }
}
