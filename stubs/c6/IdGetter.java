// Stands in for ObjectBox's io.objectbox.internal.IdGetter under the name c6.IdGetter; the same type as c6.b_2.
package c6;

@SuppressWarnings("rawtypes")
public interface IdGetter extends b_2 {
}
