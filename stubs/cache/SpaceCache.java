// Stands in for a library cache whose constant R8 merged into app.text.TextUtil (SPACE_CACHE); only its constructor is called: it holds the capacity and the initial value.
package cache;

public final class SpaceCache {

    public final int capacity;
    public final Object value;

    public SpaceCache(int capacity, Object value) {
        this.capacity = capacity;
        this.value = value;
    }
}
