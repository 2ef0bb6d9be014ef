// Stands in for Google Play services' ConnectionResult: the status code of a connection attempt,
// 0 meaning success.
package results;

public final class ConnectionStatus {
    public static final ConnectionStatus SUCCESS = new ConnectionStatus(0);

    public final int statusCode;

    public ConnectionStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
