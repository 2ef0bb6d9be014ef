// Stands in for ObjectBox's io.objectbox.Cursor: the base of the generated XCursor classes. The generated put
// passes an entity's values to the static collect* methods under the cursor handle; the last call (flag 2)
// writes the row into the in-memory store and returns its id.
package io.objectbox;

import io.objectbox.exception.DbException;
import io.objectbox.relation.ToMany;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> implements Closeable {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 1 << 1;

    private static final AtomicLong NEXT_HANDLE = new AtomicLong();
    private static final Map<Long, Cursor<?>> OPEN_CURSORS = new ConcurrentHashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;

    private Map<Integer, Object> pendingValues;
    private boolean closed;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        OPEN_CURSORS.put(cursor, this);
    }

    static long nextHandle() {
        return NEXT_HANDLE.incrementAndGet();
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Puts the entity and keeps a copy of it as the row's content, from which each read makes its own
     * (relation targets and to-many items are put through here too).
     */
    public long internalPutEntity(T entity) {
        final long id = put(entity);
        final T stored = boxStoreForEntities.y(entityInfo.getEntityClass()).internalCopy(entity);
        synchronized (boxStoreForEntities.tables) {
            boxStoreForEntities.table(entityInfo).rows.get(id).entity = stored;
        }
        return id;
    }

    /** Number of stored objects, counting no further than maxCount (0: no limit). */
    public long count(long maxCount) {
        checkOpen();
        synchronized (boxStoreForEntities.tables) {
            final long size = boxStoreForEntities.table(entityInfo).rows.size();
            return maxCount > 0 ? Math.min(size, maxCount) : size;
        }
    }

    @Override
    public void close() {
        closed = true;
        pendingValues = null;
        OPEN_CURSORS.remove(cursor);
    }

    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return boxStoreForEntities.y(targetClass).newCursor(tx);
    }

    /** Writes the pending changes of a ToMany (added and removed targets) after the source got its id. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void checkApplyToManyToDb(List<?> orders, Class<?> targetClass) {
        if (orders instanceof ToMany) {
            final ToMany toMany = (ToMany) orders;
            if (toMany.internalCheckApplyToDb()) {
                final Cursor targetCursor = getRelationTargetCursor(targetClass);
                try {
                    toMany.internalApplyToDb(this, targetCursor);
                } finally {
                    targetCursor.close();
                }
            }
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("cursor used after close");
        }
    }

    private long collect(long key, int flags, Object[] idsAndValues) {
        checkOpen();
        if ((flags & PUT_FLAG_FIRST) != 0 || pendingValues == null) {
            pendingValues = new HashMap<>();
        }
        for (int i = 0; i < idsAndValues.length; i += 2) {
            final int propertyId = (Integer) idsAndValues[i];
            final Object value = idsAndValues[i + 1];
            if (propertyId != 0 && value != null) {
                pendingValues.put(propertyId, value);
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        final Map<Integer, Object> values = pendingValues;
        pendingValues = null;
        return boxStoreForEntities.writeRow(entityInfo, key, values);
    }

    private static Cursor<?> forHandle(long cursor) {
        final Cursor<?> open = OPEN_CURSORS.get(cursor);
        if (open == null) {
            throw new DbException("no open cursor " + cursor);
        }
        return open;
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return forHandle(cursor).collect(keyIfComplete, flags, new Object[]{
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idBA1, valueBA1,
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idInt1, (long) valueInt1, idInt2, (long) valueInt2, idInt3, (long) valueInt3,
                idFloat1, (double) valueFloat1, idDouble1, valueDouble1});
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return forHandle(cursor).collect(keyIfComplete, flags, new Object[]{
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idStr4, valueStr4});
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return forHandle(cursor).collect(keyIfComplete, flags, new Object[]{
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3, idLong4, valueLong4});
    }
}
