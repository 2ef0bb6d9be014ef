// Stands in for the factory lambda of Firebase's library version component: the library's name and
// the extractor that reads its version from the application context. kind is the shrinker's
// merged-lambda selector. The app only registers it; no component is built from it here.
package providers;

import app.messaging.ComponentFactory;

public final class ContextFactory {
    public final String name;
    public final ComponentFactory extractor;
    public final int kind;

    public ContextFactory(String name, ComponentFactory extractor, int kind) {
        this.name = name;
        this.extractor = extractor;
        this.kind = kind;
    }
}
