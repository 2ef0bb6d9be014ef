// Stands in for the factory lambda of Firebase's LibraryVersionComponent.fromContext: builds the
// library version from the application context through the extractor. kind is the shrinker's
// merged-lambda selector.
package providers;

import android.content.Context;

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

    public GreetingProvider create(Context context) {
        return new GreetingProvider(name, extractor.extract(context));
    }
}
