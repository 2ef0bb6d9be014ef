// Stands in for ObjectBox's io.objectbox.BoxStore: an in-memory object store in plain Java (no native library).
// The rows of a store folder stay in memory for the life of the process; a file "rows" in the folder marks
// that it holds a store, and a store opened on a folder without it starts empty.
package io.objectbox;

import io.objectbox.exception.DbException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BoxStore implements Closeable {
    /** The Android context of the last opened store. */
    public static Object t;

    private static final Map<String, Map<Integer, Table>> DATA = new HashMap<>();
    private static final Set<String> OPEN_FILES = new HashSet<>();

    private final String canonicalPath;
    private final Map<Class<?>, EntityInfo<?>> entityInfos;
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();
    /** All rows of this store by entity id; also the lock for every read and write. */
    final Map<Integer, Table> tables;
    private volatile boolean closed;

    public BoxStore(BoxStoreBuilder builder) {
        final File directory = builder.b;
        if (directory == null) {
            throw new IllegalStateException("no store folder given");
        }
        if (!directory.exists() && !directory.mkdirs() && !directory.exists()) {
            throw new DbException("can't make the store folder " + directory.getAbsolutePath());
        }
        if (!directory.isDirectory()) {
            throw new DbException("the store folder is a file: " + directory.getAbsolutePath());
        }
        canonicalPath = g0(directory);
        entityInfos = new HashMap<>(builder.entities);
        synchronized (BoxStore.class) {
            if (builder.c != null) {
                t = builder.c;
            }
            if (OPEN_FILES.contains(canonicalPath)) {
                throw new DbException("a store is open on this folder already: " + canonicalPath);
            }
            final File dataFile = new File(directory, "rows");
            if (!dataFile.exists()) {
                DATA.remove(canonicalPath);
                try {
                    dataFile.createNewFile();
                } catch (IOException e) {
                    throw new DbException("can't mark the store folder " + dataFile.getAbsolutePath(), e);
                }
            }
            Map<Integer, Table> existing = DATA.get(canonicalPath);
            if (existing == null) {
                existing = new HashMap<>();
                DATA.put(canonicalPath, existing);
            }
            tables = existing;
            OPEN_FILES.add(canonicalPath);
        }
    }

    /** boxFor: the box of an entity class registered in MyObjectBox. */
    @SuppressWarnings("unchecked")
    public <T> Box<T> y(Class<T> entityClass) {
        checkOpen();
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            final EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not among the entities of MyObjectBox");
            }
            box = new Box<>(this, info);
            final Box<T> raced = (Box<T>) boxes.putIfAbsent(entityClass, box);
            if (raced != null) {
                box = raced;
            }
        }
        return box;
    }

    @Override
    public void close() {
        synchronized (BoxStore.class) {
            if (!closed) {
                closed = true;
                OPEN_FILES.remove(canonicalPath);
            }
        }
    }

    /** closeThreadResources: this store holds no per-thread readers, so there is nothing to release. */
    public void f0() {
    }

    /** getContext */
    public static Object h0() {
        return t;
    }

    /** getCanonicalPath */
    public static String g0(File directory) {
        try {
            return directory.getCanonicalPath();
        } catch (IOException e) {
            throw new DbException("no canonical path for the store folder", e);
        }
    }

    /** isFileOpen: whether an open store uses the directory with this canonical path. */
    public static boolean j0(String canonicalPath) {
        synchronized (BoxStore.class) {
            return OPEN_FILES.contains(canonicalPath);
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("the store was closed");
        }
    }

    /** The table of an entity; callers hold the lock on tables. */
    Table table(EntityInfo<?> info) {
        Table table = tables.get(info.getEntityId());
        if (table == null) {
            table = new Table();
            tables.put(info.getEntityId(), table);
        }
        return table;
    }

    /** Writes one row; key 0 assigns the next id. Returns the id used. */
    long writeRow(EntityInfo<?> info, long key, Map<Integer, Object> values) {
        checkOpen();
        synchronized (tables) {
            final Table table = table(info);
            final long id;
            if (key == 0) {
                id = ++table.lastId;
            } else if (key < 0) {
                throw new DbException("negative id " + key);
            } else {
                id = key;
                if (key > table.lastId) {
                    table.lastId = key;
                }
            }
            final Row previous = table.rows.get(id);
            final Row row = new Row(values);
            row.entity = previous != null ? previous.entity : null;
            table.rows.put(id, row);
            return id;
        }
    }

    static final class Table {
        final TreeMap<Long, Row> rows = new TreeMap<>();
        long lastId;
    }

    static final class Row {
        /** Property values by model property id: String, byte[], Long (also ints and booleans as 1/0) or Double. */
        final Map<Integer, Object> values;
        Object entity;

        Row(Map<Integer, Object> values) {
            this.values = values;
        }
    }
}
