// Stands in for WorkManager's Data: the key/value input of a piece of work; toByteArray is its
// toByteArrayInternal, which serializes the pairs and refuses more than MAX_DATA_BYTES.
package work;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class WorkData {
    public static final int MAX_DATA_BYTES = 10 * 1024;

    public final Map values;

    public WorkData(Map values) {
        this.values = new HashMap(values);
    }

    public static byte[] toByteArray(WorkData data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Object entry : data.values.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                out.writeUTF((String) pair.getKey());
                out.writeObject(pair.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException("work input can't be written", e);
        }
        if (bytes.size() > MAX_DATA_BYTES) {
            throw new IllegalStateException("work input of " + bytes.size() + " bytes is over the " + MAX_DATA_BYTES + " allowed");
        }
        return bytes.toByteArray();
    }
}
