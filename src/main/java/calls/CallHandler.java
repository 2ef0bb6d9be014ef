package calls;

import java.io.IOException;

import androidx.lifecycle.j_2;
import http.HttpResponse;

/**
 * One polling request of a long-polling transport. Its events go to the transport's sink:
 * "responseHeaders" with the header map, then "data" with the body text and "success" for a 2xx
 * response, or "error" with the IOException. The app makes no request of its own.
 */
public final class CallHandler implements j_2 {
    public j_2 sink;
    public HttpResponse response;

    @Override
    public void a(final String event, final Object value) {
        this.sink.a(event, value);
    }

    // Reads the body of the successful response and hands it on.
    public static void finish(final CallHandler handler) {
        try {
            handler.a("data", handler.response.bodyText());
            handler.a("success", null);
        } catch (IOException e) {
            handler.a("error", e);
        }
    }
}
