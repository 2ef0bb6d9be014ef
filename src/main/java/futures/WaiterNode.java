package futures;

/**
 * A thread blocked in FutureState.get, in the list its waiters field starts.
 */
public final class WaiterNode {

    public volatile Thread thread;
    public volatile WaiterNode next;

    public WaiterNode(Thread thread) {
        this.thread = thread;
    }
}
