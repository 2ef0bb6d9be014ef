// Stands in for ObjectBox's io.objectbox.internal.CursorFactory (R8 moved it to c6.a_2).
package c6;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface a_2<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities);
}
