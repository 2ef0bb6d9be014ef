package http;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * The response of an HttpCall: status code, headers and body of the OkHttp response it wraps.
 * close() frees the connection; the body can be read once before that. The app makes no call of
 * its own, so nothing sets the fields.
 */
public final class HttpResponse {
    public int code;
    public Headers headers;
    public okhttp3.Response response;

    // The body as text; empty when there is none.
    public String bodyText() throws IOException {
        final okhttp3.ResponseBody body = this.response.body();
        return body == null ? "" : body.string();
    }

    public void close() {
        this.response.close();
    }

    public static final class Headers {
        public okhttp3.Headers headers;

        // Every header name with all its values, names compared without case.
        public TreeMap<String, List<String>> toMap() {
            final TreeMap<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            map.putAll(this.headers.toMultimap());
            return map;
        }
    }
}
