package connection;

/**
 * Names one API a client connects to; ApiManager keeps one client connection per key.
 */
public final class ApiKey {

    public final String name;

    public ApiKey(String name) {
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ApiKey && ((ApiKey) other).name.equals(name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }
}
