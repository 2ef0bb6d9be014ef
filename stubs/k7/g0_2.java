// Stands in for okhttp's Request (shrunk): a its URL, whose n() is the URL without user info,
// path and query (for log lines). The app makes no request of its own, so nothing sets a.
package k7;

import java.net.URI;

public final class g0_2 {
    public Url a;

    public static final class Url {
        public URI uri;

        public String n() {
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/...";
        }
    }
}
