// Stands in for the shrunk byte-stream wrapper that DateFormatter.readAllBytes drains: reads pass
// through to the wrapped stream.
package stream;

import java.io.FilterInputStream;
import java.io.InputStream;

public class InputStreamReader extends FilterInputStream {
    public InputStreamReader(InputStream in) {
        super(in);
    }
}
