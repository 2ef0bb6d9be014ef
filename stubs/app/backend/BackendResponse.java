// Stands in for Google datatransport's CctTransportBackend.HttpResponse: the status, a redirect's
// location (else null) and the wait the backend asked for before the next request.
package app.backend;

import java.net.URL;

public final class BackendResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public BackendResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
