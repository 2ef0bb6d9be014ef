// Stands in for Google datatransport's SchedulerConfig.ConfigValue.Builder: b the delay before an
// upload, c the longest it may be put off, d the flags it waits for. c() checks all three are set
// and gives the value the scheduler config keeps per priority; no upload is planned here, so the
// value itself carries nothing further.
package app.messaging;

import java.util.Set;

public final class u_2 {
    public Long b;
    public Long c;
    public Set d;

    public static final class Value {
        Value() {
        }
    }

    public u_2(int kind) {
    }

    public final Value c() {
        if (b == null || c == null || d == null) {
            throw new IllegalStateException("an upload schedule needs its delay, its latest time and its flags");
        }
        return new Value();
    }
}
