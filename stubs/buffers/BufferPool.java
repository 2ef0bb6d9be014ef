// Stands in for a library buffer pool whose constant R8 merged into app.text.TextUtil (BUFFER_POOL); only
// its constructor is called (the pool's size), and nothing takes a buffer from it, so it keeps nothing.
package buffers;

public final class BufferPool {
    public BufferPool(int size) {
    }
}
