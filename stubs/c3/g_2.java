// Stands in for a Google Play services API client (shrunk): c() the Play services version it
// needs at least. The app makes none, so minVersion stays 0.
package c3;

public final class g_2 {
    public int minVersion;

    public final int c() {
        return minVersion;
    }
}
