// Stands in for Google datatransport's LogResponse: how long the backend asks the client to wait
// before its next request (nextRequestWaitMillis in the JSON body; 0 when absent).
package app.protocol;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatSettingsWrapper {
    public final long nextRequestMillis;

    public ChatSettingsWrapper(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }

    public static ChatSettingsWrapper parse(Reader reader) throws IOException {
        StringBuilder body = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            body.append(buffer, 0, count);
        }
        try {
            return new ChatSettingsWrapper(new JSONObject(body.toString()).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            throw new IOException("the upload answer is no JSON object", e);
        }
    }
}
