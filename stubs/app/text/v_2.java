// Stands in for WorkManager's PeriodicWorkRequest (shrunk to app.text.v_2): the built spec and tags.
package app.text;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class v_2 {
    public final UUID id = UUID.randomUUID();
    public final z_2.Spec spec;
    public final Set<String> tags;

    v_2(z_2.Spec spec, Set<String> tags) {
        this.spec = spec;
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
