// Stands in for socket.io's reconnect callback holder: a the manager reconnecting.
package l6;

public final class h_2 {
    public final p_2 a;

    public h_2(p_2 manager) {
        this.a = manager;
    }
}
