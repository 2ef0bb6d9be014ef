// Stands in for Google datatransport's ClientMetrics: dropped-event counts (log source to a list
// of reason, count pairs) over one window.
package app.metrics;

import java.util.Map;

public final class HealthMetrics {
    // Read once by callers so the class is set up before a metrics run.
    public static int flags;

    public final Map droppedBySource;
    public final long windowStartMillis;
    public final long windowEndMillis;

    public HealthMetrics(Map droppedBySource, long windowStartMillis, long windowEndMillis) {
        this.droppedBySource = droppedBySource;
        this.windowStartMillis = windowStartMillis;
        this.windowEndMillis = windowEndMillis;
    }
}
