// Stands in for okhttp's Callback (shrunk): a the call failed, c the response arrived.
package k7;

import java.io.IOException;

public interface k_2 {
    void a(IOException e);

    void c(f0_2 call, i0_2 response);
}
