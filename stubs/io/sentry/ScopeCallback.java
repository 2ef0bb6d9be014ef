// Stands in for io.sentry.ScopeCallback (6.x shape).
package io.sentry;

public interface ScopeCallback {
    void run(Scope scope);
}
