// Stands in for ObjectBox's io.objectbox.internal.ToOneGetter under the name c6.ToOneGetter; the same type as c6.h_2.
package c6;

@SuppressWarnings("rawtypes")
public interface ToOneGetter extends h_2 {
}
