package lazy;

/**
 * Asks its source once, on the first get, and gives the same instance after that.
 */
public final class LazyServiceProvider implements ServiceProvider {

    public final ServiceProvider source;
    public volatile Object instance;

    public LazyServiceProvider(ServiceProvider source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        Object value = instance;
        if (value == null) {
            synchronized (this) {
                value = instance;
                if (value == null) {
                    value = source.get();
                    instance = value;
                }
            }
        }
        return value;
    }
}
