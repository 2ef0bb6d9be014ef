// Stands in for the web socket listener (shrunk): told of the opening (with the response headers),
// of each text message and of a failure.
package j3;

import java.util.Map;

public abstract class a_2 {
    public abstract void onOpen(Map headers);

    public abstract void onMessage(String text);

    public abstract void onFailure(Exception e);
}
