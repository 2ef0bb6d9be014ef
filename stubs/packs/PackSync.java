// Stands in for Play core's pack synchroniser: the service and executor are handed out lazily, as
// Play core's component graph does. The app makes none of its own.
package packs;

import suppliers.LazyValue;

public final class PackSync {
    public LazyValue serviceProvider;
    public PackStorage storage;
    public LazyValue executorProvider;
}
