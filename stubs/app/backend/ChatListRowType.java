// Stands in for Google datatransport's CctTransportBackend settings: the read timeout of an upload
// and the encoder that writes a batch as JSON.
package app.backend;

import app.encoding.EncodingException;

import java.io.IOException;
import java.io.Writer;

public final class ChatListRowType {
    public final int readTimeout;
    public final Encoder encoder;

    public interface Encoder {
        void encode(Object body, Writer writer) throws IOException, EncodingException;
    }

    public ChatListRowType(int readTimeout, Encoder encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }
}
