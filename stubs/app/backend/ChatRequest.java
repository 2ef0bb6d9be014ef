// Stands in for Google datatransport's CctTransportBackend.HttpRequest: where a batch goes, the API
// key it is sent with (may be null) and the batch itself.
package app.backend;

import java.net.URL;

public final class ChatRequest {
    public final URL url;
    public final Object body;
    public final String apiKey;

    public ChatRequest(URL url, Object body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}
