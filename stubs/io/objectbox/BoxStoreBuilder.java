// Stands in for ObjectBox's io.objectbox.BoxStoreBuilder (fields and the static helper under their shrunk names b, c, d).
package io.objectbox;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class BoxStoreBuilder {
    /** The store directory. */
    public File b;
    /** The Android context, kept as an Object as the app hands it over. */
    public Object c;
    /** Maximum number of concurrent readers; this store does not limit readers. */
    public int d;

    final Map<Class<?>, EntityInfo<?>> entities = new LinkedHashMap<>();

    public BoxStoreBuilder() {
    }

    /** Registers an entity; called by the generated MyObjectBox.builder(). */
    public void entity(EntityInfo<?> entityInfo) {
        entities.put(entityInfo.getEntityClass(), entityInfo);
    }

    /**
     * The base directory of all stores of an app: "objectbox" below the context's files dir
     * (getAndroidBaseDir). The context is reached by reflection, as it is held as an Object.
     */
    public static File b(Object context) {
        final File filesDir;
        try {
            final Method getFilesDir = context.getClass().getMethod("getFilesDir");
            filesDir = (File) getFilesDir.invoke(context);
        } catch (Exception e) {
            throw new RuntimeException("the store is given no Android context", e);
        }
        if (filesDir == null) {
            throw new IllegalStateException("the context has no files folder");
        }
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return new File(filesDir, "objectbox");
    }
}
