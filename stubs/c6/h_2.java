// Stands in for ObjectBox's io.objectbox.internal.ToOneGetter (R8 moved it to c6.h_2).
package c6;

import io.objectbox.relation.ToOne;

public interface h_2<S, T> {
    ToOne<T> getToOne(S object);
}
