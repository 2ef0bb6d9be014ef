package http;

/**
 * An HTTP call made with OkHttp.
 */
public final class HttpCall {
    public final okhttp3.Call call;

    public HttpCall(final okhttp3.Call call) {
        this.call = call;
    }
}
