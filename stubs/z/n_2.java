// Stands in for androidx core's ViewCompat (shrunk to z.n_2): a the reflective field it looks up
// lazily; nothing in the app sets it.
package z;

import java.lang.reflect.Field;

public class n_2 {
    public static Field a;
}
