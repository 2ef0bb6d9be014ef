// Stands in for ObjectBox's io.objectbox.Box under the shrunk name io.objectbox.a_2: the reader members that
// DatabaseManager.accountBox() users call (g = getReader, k = releaseReader). Box extends it.
package io.objectbox;

public abstract class a_2<T> {
    /** getReader */
    public abstract Cursor<T> g();

    /** releaseReader */
    public abstract void k(Cursor<T> reader);
}
