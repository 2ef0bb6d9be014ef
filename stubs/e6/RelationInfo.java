// Stands in for ObjectBox's io.objectbox.relation.RelationInfo under the name e6.RelationInfo; the same type as e6.b_2.
package e6;

import c6.h_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RelationInfo extends b_2 {
    public RelationInfo(EntityInfo sourceInfo, EntityInfo targetInfo, Property targetIdProperty, h_2 toOneGetter) {
        super(sourceInfo, targetInfo, targetIdProperty, toOneGetter);
    }
}
