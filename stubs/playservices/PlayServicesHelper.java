// Stands in for Firebase Messaging's ServiceStarter (shrunk to playservices.PlayServicesHelper), the
// two permission checks the token sync calls: whether the app holds WAKE_LOCK and
// ACCESS_NETWORK_STATE. Each answer is looked up once and kept, as the library does.
package playservices;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesHelper {
    private static PlayServicesHelper instance;
    private Boolean wakeLock;
    private Boolean networkState;

    public static synchronized PlayServicesHelper getInstance() {
        if (instance == null) {
            instance = new PlayServicesHelper();
        }
        return instance;
    }

    public synchronized boolean hasWakeLockPermission(Context context) {
        if (wakeLock == null) {
            wakeLock = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
        }
        return wakeLock;
    }

    public synchronized boolean hasNetworkStatePermission(Context context) {
        if (networkState == null) {
            networkState = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
        }
        return networkState;
    }
}
