// Stands in for io.sentry.Scope (6.x shape): the tags, breadcrumbs and active transaction name of
// the in-memory Sentry stand-in.
package io.sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Scope {
    public interface IWithPropagationContext {
        void accept(PropagationContext propagationContext);
    }

    private final Map<String, String> tags = new HashMap<>();
    private final List<String> breadcrumbs = new ArrayList<>();
    private String transaction;

    public synchronized void setTag(String key, String value) {
        tags.put(key, value);
    }

    public synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public synchronized void addBreadcrumb(String message) {
        breadcrumbs.add(message);
        // Only the latest 100 are kept.
        if (breadcrumbs.size() > 100) {
            breadcrumbs.remove(0);
        }
    }

    // A new trace starts here; no trace is sent, so its context is not kept.
    public void setPropagationContext(PropagationContext context) {
    }

    public synchronized String getTransactionName() {
        return transaction;
    }

    public synchronized void clearTransaction() {
        this.transaction = null;
    }
}
