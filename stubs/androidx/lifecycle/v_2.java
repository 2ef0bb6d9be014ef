// Stands in for WorkManager's Data.Builder as the shrinker placed it (androidx.lifecycle.v_2): a the
// values, a(..) putAll.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public final class v_2 {
    public final HashMap a = new HashMap();

    public v_2 a(Map values) {
        a.putAll(values);
        return this;
    }
}
