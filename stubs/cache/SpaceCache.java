// Stands in for a library cache whose constant R8 merged into app.text.TextUtil (SPACE_CACHE); only its
// constructor is called (a capacity and an initial value), and nothing reads the cache, so it keeps
// nothing.
package cache;

public final class SpaceCache {
    public SpaceCache(int capacity, Object value) {
    }
}
