// Stands in for Google datatransport's CctTransportBackend.HttpResponse: the status of an upload, a
// redirect's location (else null) and the wait asked for before the next one. Nothing reads the
// answer here, so it keeps nothing.
package app.backend;

import java.net.URL;

public final class BackendResponse {
    public BackendResponse(int code, URL redirectUrl, long nextRequestMillis) {
    }
}
