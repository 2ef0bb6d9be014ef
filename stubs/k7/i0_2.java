// Stands in for okhttp's Response (shrunk): a the status code, f the headers, whose f() gives
// them by name (names in order, each with its values); closing releases the body. The app makes
// no response of its own, so nothing sets the fields.
package k7;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class i0_2 implements Closeable {
    public int a;
    public Headers f;
    public InputStream body;

    public static final class Headers {
        // Flat name, value pairs.
        public List<String> namesAndValues;

        public TreeMap f() {
            TreeMap<String, List<String>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i + 1 < namesAndValues.size(); i += 2) {
                result.computeIfAbsent(namesAndValues.get(i), name -> new ArrayList<>()).add(namesAndValues.get(i + 1));
            }
            return result;
        }

        public String get(String name) {
            for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    return namesAndValues.get(i + 1);
                }
            }
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        if (body != null) {
            body.close();
        }
    }
}
