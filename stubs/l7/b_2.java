// Stands in for okhttp's Util (shrunk): d closes quietly.
package l7;

import java.io.Closeable;

public final class b_2 {

    private b_2() {
    }

    public static void d(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
            // Closing is best effort.
        }
    }
}
