// Stands in for Google Play services' GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE: the
// least Play services version the client library needs.
package app.services;

public final class ServiceConstants {
    public static final int REQUIRED_VERSION = 12451000;

    private ServiceConstants() {
    }
}
