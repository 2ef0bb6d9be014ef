// Stands in for io.sentry.PropagationContext: the trace a scope belongs to; a new one starts a new
// trace. The app reads nothing from it.
package io.sentry;

public final class PropagationContext {
}
