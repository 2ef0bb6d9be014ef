// Stands in for ObjectBox's io.objectbox.Property: one property of an entity, named by its model property id.
package io.objectbox;

import java.io.Serializable;

public class Property<T> implements Serializable {
    public final int ordinal;
    /** The model property id; the generated code reads it as id or as a. */
    public final int id;
    public final int a;
    public final String name;
    public final boolean isId;
    public final boolean isVirtual;
    public final String dbName;
    public final Class<?> converterClass;
    public final Class<?> customType;
    /** Set on relation id properties; the generated code passes 0. */
    public final int relationFlags;

    /** The id property. */
    public Property() {
        this(0, 1, "id", true, false, "id", null, null, 0);
    }

    public Property(int ordinal, int id, String name) {
        this(ordinal, id, name, false, false, name, null, null, 0);
    }

    /** A relation id property. */
    public Property(int ordinal, int id, String name, int relationFlags) {
        this(ordinal, id, name, false, false, name, null, null, relationFlags);
    }

    /** A property stored through a converter. */
    public Property(int ordinal, int id, String name, boolean isVirtual, String dbName, Class<?> converterClass, Class<?> customType) {
        this(ordinal, id, name, false, isVirtual, dbName, converterClass, customType, 0);
    }

    private Property(int ordinal, int id, String name, boolean isId, boolean isVirtual, String dbName, Class<?> converterClass, Class<?> customType, int relationFlags) {
        this.ordinal = ordinal;
        this.id = id;
        this.a = id;
        this.name = name;
        this.isId = isId;
        this.isVirtual = isVirtual;
        this.dbName = dbName;
        this.converterClass = converterClass;
        this.customType = customType;
        this.relationFlags = relationFlags;
    }
}
