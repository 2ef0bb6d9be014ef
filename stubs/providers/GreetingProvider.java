// Stands in for Firebase's LibraryVersion: a library's name and version, published as a set
// element so user agents can list every library in the app.
package providers;

public final class GreetingProvider {
    public final String libraryName;
    public final String version;

    public GreetingProvider(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("a library version needs the library's name");
        }
        if (version == null) {
            throw new NullPointerException("a library version needs the version");
        }
        this.libraryName = libraryName;
        this.version = version;
    }
}
