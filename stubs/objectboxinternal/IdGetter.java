// Stands in for ObjectBox's io.objectbox.internal.IdGetter under the name objectboxinternal.IdGetter; the same type as c6.b_2.
package objectboxinternal;

@SuppressWarnings("rawtypes")
public interface IdGetter extends c6.b_2 {
}
