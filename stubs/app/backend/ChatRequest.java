// Stands in for Google datatransport's CctTransportBackend.HttpRequest: where a batch goes, the API
// key it is sent with (may be null) and the batch itself. The app makes none of its own.
package app.backend;

import java.net.URL;

public final class ChatRequest {
    public URL url;
    public Object body;
    public String apiKey;
}
