// Stands in for Google datatransport's SQLiteEventStore.Function: a step run on the store's
// database or on one of its cursors.
package app.persistence;

public interface StoreFunction {
    Object apply(Object input);
}
