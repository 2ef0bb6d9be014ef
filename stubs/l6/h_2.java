// Stands in for socket.io's reconnect callback holder: a the manager reconnecting. The app makes
// none, so nothing sets it.
package l6;

public final class h_2 {
    public p_2 a;
}
