// Stands in for ObjectBox's io.objectbox.relation.RelationInfo (R8 moved it to e6.b_2): how a source entity reaches its targets.
package e6;

import c6.g_2;
import c6.h_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

import java.io.Serializable;

public class b_2<S, T> implements Serializable {
    public final EntityInfo<S> sourceInfo;
    public final EntityInfo<T> targetInfo;
    /** To-one: the source property holding the target id. To-many backlink: the target property holding the source id. */
    public final Property<?> targetIdProperty;
    /** To-many backlink: the ToOne of a target that points back at the source. */
    public final h_2<T, S> backlinkToOneGetter;

    /** A to-one relation (the relation's own getter is not needed: ToOne holds the target id). */
    public b_2(EntityInfo<S> sourceInfo, EntityInfo<T> targetInfo, Property<?> targetIdProperty, h_2<S, T> toOneGetter) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.targetIdProperty = targetIdProperty;
        this.backlinkToOneGetter = null;
    }

    /** A to-many relation made of the targets whose to-one points back at the source (found through the backlink getter). */
    public b_2(EntityInfo<S> sourceInfo, EntityInfo<T> targetInfo, g_2<S> toManyGetter, Property<?> targetIdProperty, h_2<T, S> backlinkToOneGetter) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.targetIdProperty = targetIdProperty;
        this.backlinkToOneGetter = backlinkToOneGetter;
    }
}
