// Stands in for ObjectBox's io.objectbox.internal.IdGetter (R8 moved it to c6.b_2).
package c6;

public interface b_2<T> {
    long getId(T object);
}
