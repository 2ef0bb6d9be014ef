// Stands in for Google Play services' BaseGmsClient.BaseOnConnectionFailedListener as the app names
// it: told why a connection to a Play services API failed.
package dispatch;

import results.ConnectionStatus;

public interface ResultDispatcher {
    void onConnectionFailed(ConnectionStatus status);
}
