// Stands in for ObjectBox's io.objectbox.relation.RelationInfo under the name objectboxrelation.AttachmentProgressState
// (the to-one relation role only); the same type as e6.b_2.
package objectboxrelation;

import c6.h_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AttachmentProgressState extends e6.b_2 {
    public AttachmentProgressState(EntityInfo sourceInfo, EntityInfo targetInfo, Property targetIdProperty, h_2 toOneGetter) {
        super(sourceInfo, targetInfo, targetIdProperty, toOneGetter);
    }
}
