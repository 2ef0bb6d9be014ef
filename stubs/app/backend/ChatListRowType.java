// Stands in for Google datatransport's CctTransportBackend settings: the read timeout of an upload
// and the encoder that writes a batch as JSON. The app makes none of its own.
package app.backend;

import app.encoding.EncodingException;

import java.io.IOException;
import java.io.Writer;

public final class ChatListRowType {
    public int readTimeout;
    public Encoder encoder;

    public interface Encoder {
        void encode(Object body, Writer writer) throws IOException, EncodingException;
    }
}
