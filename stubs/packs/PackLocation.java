// Stands in for Play core's AssetPackLocation: where an installed pack and its assets folder are.
package packs;

public final class PackLocation {
    public final String path;
    public final String assetsPath;

    public PackLocation(String path, String assetsPath) {
        this.path = path;
        this.assetsPath = assetsPath;
    }
}
