package http;

import java.io.IOException;

/**
 * Told how an HTTP call ended: with a response, or with the failure that kept it from getting one.
 */
public interface ResponseListener {
    void onFailure(IOException ex);

    void onResponse(HttpCall call, HttpResponse response);
}
