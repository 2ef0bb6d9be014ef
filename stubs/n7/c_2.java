// Stands in for okhttp's RealConnection (shrunk): e its socket, i and j the socket's input and
// output. The app opens none of its own, so nothing sets them.
package n7;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class c_2 {
    public Socket e;
    public InputStream i;
    public OutputStream j;
}
