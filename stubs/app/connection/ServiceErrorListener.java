// Stands in for Google Play services' GoogleApiClient.OnConnectionFailedListener, as the app names it.
package app.connection;

import results.ConnectionStatus;

public interface ServiceErrorListener {
    void onConnectionError(ConnectionStatus status);
}
