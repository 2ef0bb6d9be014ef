// Stands in for okhttp's Util (shrunk): d closes quietly.
package l7;

import java.io.Closeable;
import java.io.IOException;

public final class b_2 {

    private b_2() {
    }

    public static void d(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // A stream that fails to close has nothing more to give.
        }
    }
}
