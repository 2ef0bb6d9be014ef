// Stands in for Google datatransport's ClientMetrics.Builder: collects dropped-event counts per
// log source and the window they were counted in.
package app.messaging;

import app.metrics.HealthMetrics;

import java.util.Map;

public final class MetricsBuilder {
    public Map droppedBySource;
    public long windowStartMillis;
    public long windowEndMillis;

    public HealthMetrics build() {
        return new HealthMetrics(droppedBySource, windowStartMillis, windowEndMillis);
    }
}
