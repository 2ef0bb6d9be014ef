// Stands in for Firebase encoders' ObjectEncoderContext: receives the named fields of an encoded object.
package transport;

import java.io.IOException;

public interface MessageSink {
    void add(String name, Object value) throws IOException;
}
