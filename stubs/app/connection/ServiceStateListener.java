// Stands in for Google Play services' GoogleApiClient.ConnectionCallbacks, members as the app names them.
package app.connection;

public interface ServiceStateListener {
    void onConnected();

    void onSuspended(int cause);
}
