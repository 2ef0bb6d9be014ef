// Stands in for the least Play services version the app's push set-up asks for: any installed
// version will do here.
package app.services;

public final class ServiceConstants {
    public static final int REQUIRED_VERSION = 1;

    private ServiceConstants() {
    }
}
