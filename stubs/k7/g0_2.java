// Stands in for okhttp's Request (shrunk): a its URL, whose n() is the URL without user info,
// path and query (for log lines).
package k7;

import java.net.URI;

public final class g0_2 {
    public final Url a;

    public static final class Url {
        public final URI uri;

        public Url(URI uri) {
            this.uri = uri;
        }

        public String n() {
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/...";
        }
    }

    public g0_2(URI uri) {
        this.a = new Url(uri);
    }
}
