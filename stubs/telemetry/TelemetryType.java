// Stands in for Google Play services' com.google.android.gms.common.Feature (R8 merged its constants into app.text.TextUtil): a named API feature and its version.
package telemetry;

public final class TelemetryType {

    public final String name;
    public final long version;

    public TelemetryType(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
