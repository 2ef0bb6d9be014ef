// Stands in for ObjectBox's io.objectbox.Box: put, get, query and remove objects of one entity in the in-memory
// BoxStore. Each read gives objects of its own. Shrunk names as the app calls them: c = get, d = get(long[]),
// f = getAll, i = put, j = query, m = remove(T), n = remove(Collection), o = removeAll.
package io.objectbox;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Box<T> extends a_2<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    /** The fields a read sets; found on first use. */
    private List<Field> readFields;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    @SuppressWarnings("unchecked")
    Cursor<T> newCursor(Transaction tx) {
        store.checkOpen();
        return entityInfo.getCursorFactory().createCursor(tx, Cursor.nextHandle(), store);
    }

    public Cursor<T> getReader() {
        return newCursor(new Transaction());
    }

    public void releaseReader(Cursor<T> reader) {
        reader.close();
    }

    @Override
    public Cursor<T> g() {
        return getReader();
    }

    @Override
    public void k(Cursor<T> reader) {
        releaseReader(reader);
    }

    /** get */
    public T c(long id) {
        return get(id);
    }

    public T get(long id) {
        store.checkOpen();
        final Object stored;
        synchronized (store.tables) {
            final BoxStore.Row row = store.table(entityInfo).rows.get(id);
            stored = row != null ? row.entity : null;
        }
        return internalCopy(stored);
    }

    /** get(long[]): the objects found, in the order of the ids; ids not stored are skipped. */
    public ArrayList<T> d(long[] ids) {
        final ArrayList<T> list = new ArrayList<>(ids.length);
        for (long id : ids) {
            final T entity = get(id);
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    /** get(long[]) under the names the app also calls it by. */
    public ArrayList<T> getChats(long[] ids) {
        return d(ids);
    }

    public ArrayList<T> getByIds(long[] ids) {
        return d(ids);
    }

    public ArrayList<T> findByIds(long[] ids) {
        return d(ids);
    }

    /** getAll, in id order. */
    public ArrayList<T> f() {
        final ArrayList<T> list = new ArrayList<>();
        for (Object[] row : internalRows()) {
            list.add(internalCopy(row[2]));
        }
        return list;
    }

    public ArrayList<T> getAll() {
        return f();
    }

    /** put */
    public long i(T entity) {
        return put(entity);
    }

    public long put(T entity) {
        final Cursor<T> cursor = newCursor(new Transaction());
        try {
            synchronized (store.tables) {
                return cursor.internalPutEntity(entity);
            }
        } finally {
            cursor.close();
        }
    }

    /** query */
    public QueryBuilder<T> j() {
        store.checkOpen();
        return new QueryBuilder<>(this);
    }

    public QueryBuilder<T> query() {
        return j();
    }

    /**
     * remove(T). DatabaseManager calls it from updateMessageData and updateDisclaimerData; R8 named the
     * Box members in order (i put, j query, m remove(T), n remove(Collection), o removeAll), and the call
     * sites (expired and locally deleted messages, a disclaimer whose links were just removed) remove.
     */
    public void m(T entity) {
        remove(entity);
    }

    public void remove(T entity) {
        final long id = entityInfo.getIdGetter().getId(entity);
        store.checkOpen();
        synchronized (store.tables) {
            store.table(entityInfo).rows.remove(id);
        }
    }

    /** remove(Collection) */
    public void n(Collection<T> entities) {
        removeAll(entities);
    }

    public void remove(Collection<T> entities) {
        removeAll(entities);
    }

    /** remove(Collection); the real Box has no removeAll overload with a list. */
    public void removeAll(Collection<T> entities) {
        if (entities == null) {
            return;
        }
        for (T entity : entities) {
            remove(entity);
        }
    }

    /** removeAll */
    public void o() {
        store.checkOpen();
        synchronized (store.tables) {
            store.table(entityInfo).rows.clear();
        }
    }

    /** Snapshot of the rows for a query: {id, values by property id, object} in id order. */
    public List<Object[]> internalRows() {
        store.checkOpen();
        synchronized (store.tables) {
            final List<Object[]> rows = new ArrayList<>();
            for (java.util.Map.Entry<Long, BoxStore.Row> entry : store.table(entityInfo).rows.entrySet()) {
                rows.add(new Object[]{entry.getKey(), entry.getValue().values, entry.getValue().entity});
            }
            return rows;
        }
    }

    /**
     * A new object with the stored properties of a stored one, as ObjectBox reads one: its to-one
     * relations hold the target ids and resolve from the store, its to-many relations load from the
     * store on first use, and fields that are not stored keep what the constructor gives them.
     */
    public T internalCopy(Object stored) {
        if (stored == null) {
            return null;
        }
        try {
            final Constructor<T> constructor = entityInfo.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            final T copy = constructor.newInstance();
            for (Field field : readFields()) {
                if (field.getType() == ToOne.class) {
                    ((ToOne<?>) field.get(copy)).setTargetId(((ToOne<?>) field.get(stored)).getTargetId());
                } else {
                    field.set(copy, field.get(stored));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new DbException("can't read a " + entityInfo.getEntityName(), e);
        }
    }

    /** The stored properties' fields, the to-one relations and __boxStore. */
    private synchronized List<Field> readFields() {
        if (readFields == null) {
            final Set<String> stored = new HashSet<>();
            for (Property<T> property : entityInfo.getAllProperties()) {
                stored.add(property.name);
            }
            final List<Field> fields = new ArrayList<>();
            for (Class<?> type = entityInfo.getEntityClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && (stored.contains(field.getName())
                            || field.getType() == ToOne.class || field.getName().equals("__boxStore"))) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            readFields = fields;
        }
        return readFields;
    }
}
