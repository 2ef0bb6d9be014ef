// Stands in for Firebase Cloud Messaging's RemoteMessage (shrunk to e5.t_2): a the intent extras of
// the push, b the data map, filled by its first reader.
package e5;

import android.os.Bundle;
import android.util.ArrayMap;

public final class t_2 {
    public final Bundle a;
    public ArrayMap<String, String> b;

    public t_2(Bundle extras) {
        this.a = extras;
    }
}
