// Stands in for io.sentry.PropagationContext: a fresh trace id per context.
package io.sentry;

import java.util.UUID;

public final class PropagationContext {
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public String getTraceId() {
        return traceId;
    }
}
