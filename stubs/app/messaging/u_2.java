// Stands in for Google datatransport's SchedulerConfig.ConfigValue.Builder: b the delay before an
// upload, c the longest it may be put off, d the flags it waits for; c() checks all three are set.
package app.messaging;

import java.util.Set;

public final class u_2 {
    public final int kind;
    public Long b;
    public Long c;
    public Set d;

    public static final class Value {
        public final long delta;
        public final long maxAllowedDelay;
        public final Set flags;

        Value(long delta, long maxAllowedDelay, Set flags) {
            this.delta = delta;
            this.maxAllowedDelay = maxAllowedDelay;
            this.flags = flags;
        }
    }

    public u_2(int kind) {
        this.kind = kind;
    }

    public final Value c() {
        if (b == null || c == null || d == null) {
            throw new IllegalStateException("an upload schedule needs its delay, its latest time and its flags");
        }
        return new Value(b, c, d);
    }
}
