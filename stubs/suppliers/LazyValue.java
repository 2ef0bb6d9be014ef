// Stands in for Dagger's Lazy (shrunk; datatransport and Play core hand out providers this way): the
// value is made on the first get and the same one is returned afterwards.
package suppliers;

public interface LazyValue<T> {
    T get();
}
