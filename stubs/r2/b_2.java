// Stands in for Google datatransport's SchedulerConfig: the clock and, per priority, how long an
// upload may wait (see app.messaging.u_2.Value).
package r2;

import java.util.Map;

public final class b_2 {
    public final u2.a_2 clock;
    public final Map values;

    public b_2(u2.a_2 clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
