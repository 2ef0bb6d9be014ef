// Stands in for WorkManager's WorkRequest.Builder (shrunk to app.text.z_2): b the work spec being built
// (fields as WorkSpec orders them: c worker class, g initial delay, h interval, j constraints), c the
// tags; a() builds the request.
package app.text;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public abstract class z_2 {
    public static final class Spec {
        public final String a = UUID.randomUUID().toString();
        public String c;
        public long g;
        public long h;
        public d_2 j;
    }

    public final Spec b = new Spec();
    public final Set<String> c = new LinkedHashSet<>();

    public v_2 a() {
        if (b.j == null) {
            b.j = new d_2(1, false, false, false, false, -1, -1, y6.l_2.a);
        }
        return new v_2(b, c);
    }
}
