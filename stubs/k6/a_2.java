// Stands in for socket.io's Backoff: d counts the reconnect attempts made so far.
package k6;

public final class a_2 {
    public int d;
}
