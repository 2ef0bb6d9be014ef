// Stands in for Play core's AssetPackLocation: where an installed pack is (its assets folder is
// given too, but nothing reads it).
package packs;

public final class PackLocation {
    public final String path;

    public PackLocation(String path, String assetsPath) {
        this.path = path;
    }
}
