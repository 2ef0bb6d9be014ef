package http;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * The response of an HttpCall: status code, headers and body of the OkHttp response it wraps.
 * close() frees the connection; the body can be read once before that.
 */
public final class HttpResponse {
    public final int code;
    public final Headers headers;
    public final okhttp3.Response response;

    public HttpResponse(final okhttp3.Response response) {
        this.response = response;
        this.code = response.code();
        this.headers = new Headers(response.headers());
    }

    // The body as text; empty when there is none.
    public String bodyText() throws IOException {
        final okhttp3.ResponseBody body = this.response.body();
        return body == null ? "" : body.string();
    }

    public void close() {
        this.response.close();
    }

    public static final class Headers {
        public final okhttp3.Headers headers;

        public Headers(final okhttp3.Headers headers) {
            this.headers = headers;
        }

        // Every header name with all its values, names compared without case.
        public TreeMap<String, List<String>> toMap() {
            final TreeMap<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            map.putAll(this.headers.toMultimap());
            return map;
        }
    }
}
