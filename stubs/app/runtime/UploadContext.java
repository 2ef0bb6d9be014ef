// Stands in for Google datatransport's TransportContext: the backend, priority and extras events
// are uploaded with.
package app.runtime;

public final class UploadContext {
    public final String backendName;
    public final int priority;
    public final byte[] extras;

    public UploadContext(String backendName, int priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}
