// Stands in for io.sentry.util.TracingUtils: a(..) is the shrunk body of the lambda startNewTrace
// passes to Scope.withPropagationContext.
package io.sentry.util;

import io.sentry.PropagationContext;
import io.sentry.Scope;

public final class TracingUtils {
    // Starts a new trace: the scope gets a fresh propagation context.
    public static void a(PropagationContext current, Scope scope) {
        scope.setPropagationContext(new PropagationContext());
    }
}
