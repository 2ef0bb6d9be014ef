package panels;

/**
 * An entry that sorts by its order number, lowest first.
 */
public final class OrderedEntry {
    public int order;
}
