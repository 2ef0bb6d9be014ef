// Stands in for Play core's pack synchroniser: the service and executor are handed out lazily, as
// Play core's component graph does.
package packs;

import suppliers.LazyValue;

public final class PackSync {
    public final LazyValue serviceProvider;
    public final PackStorage storage;
    public final LazyValue executorProvider;

    public PackSync(LazyValue serviceProvider, PackStorage storage, LazyValue executorProvider) {
        this.serviceProvider = serviceProvider;
        this.storage = storage;
        this.executorProvider = executorProvider;
    }
}
