// Stands in for okhttp's RealWebSocket.Streams (shrunk): the connection's input and output (the
// allocation they came from is given too, but nothing reads it).
package n7;

import java.io.InputStream;
import java.io.OutputStream;

public final class b_2 {
    public final InputStream source;
    public final OutputStream sink;

    public b_2(InputStream source, OutputStream sink, f_2 allocation) {
        this.source = source;
        this.sink = sink;
    }
}
