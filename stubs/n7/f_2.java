// Stands in for okhttp's StreamAllocation (shrunk): b() the connection, f() keeps it out of the
// pool so no other call is given it. The app makes none of its own.
package n7;

public final class f_2 {
    public c_2 connection;
    public boolean noNewStreams;

    public final c_2 b() {
        return connection;
    }

    public final void f() {
        noNewStreams = true;
    }
}
