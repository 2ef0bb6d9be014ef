// Stands in for okhttp's RealConnection (shrunk): e its socket, i and j the socket's input and
// output.
package n7;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class c_2 {
    public final Socket e;
    public final InputStream i;
    public final OutputStream j;

    public c_2(Socket socket) throws IOException {
        this.e = socket;
        this.i = socket.getInputStream();
        this.j = socket.getOutputStream();
    }
}
