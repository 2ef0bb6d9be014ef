// Stands in for a shrunk Google Play services holder: keeps the component it was made for and
// its kind.
package g5;

public final class StorageProvider {
    public final Object source;
    public final int kind;

    public StorageProvider(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}
