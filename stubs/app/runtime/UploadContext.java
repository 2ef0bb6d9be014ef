// Stands in for Google datatransport's TransportContext: one backend, priority and extras that
// stored events wait to be uploaded under. No upload is made here, so nothing reads them.
package app.runtime;

public final class UploadContext {
    public UploadContext(String backendName, int priority, byte[] extras) {
    }
}
