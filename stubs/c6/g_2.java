// Stands in for ObjectBox's io.objectbox.internal.ToManyGetter (R8 moved it to c6.g_2).
package c6;

import java.util.List;

public interface g_2<S> {
    List getToMany(S object);
}
