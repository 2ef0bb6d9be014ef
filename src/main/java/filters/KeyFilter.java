package filters;

/**
 * Decides whether a key is kept while a key ring is built.
 */
public abstract class KeyFilter {

    /**
     * The key ring or key the filter was made for; the subkey filters are made for none.
     */
    public final Object source;

    public KeyFilter(Object source) {
        this.source = source;
    }

    /**
     * True to keep other; object is the key it is checked against, or null.
     */
    public abstract boolean accept(Object object, Object other);
}
