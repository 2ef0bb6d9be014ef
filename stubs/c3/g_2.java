// Stands in for a Google Play services API client (shrunk): c() the Play services version it
// needs at least.
package c3;

public final class g_2 {
    public final int minVersion;

    public g_2(int minVersion) {
        this.minVersion = minVersion;
    }

    public final int c() {
        return minVersion;
    }
}
