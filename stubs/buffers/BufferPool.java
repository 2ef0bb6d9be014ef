// Stands in for a library buffer pool whose constant R8 merged into app.text.TextUtil (BUFFER_POOL); only its constructor is called: it holds the pool's size.
package buffers;

public final class BufferPool {

    public final int size;

    public BufferPool(int size) {
        this.size = size;
    }
}
