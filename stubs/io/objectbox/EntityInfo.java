// Stands in for ObjectBox's io.objectbox.EntityInfo: the model description of one entity, implemented by the generated X_ classes.
package io.objectbox;

import c6.a_2;
import c6.b_2;

import java.io.Serializable;

public interface EntityInfo<T> extends Serializable {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    b_2<T> getIdGetter();

    a_2<T> getCursorFactory();
}
