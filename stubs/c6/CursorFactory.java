// Stands in for ObjectBox's io.objectbox.internal.CursorFactory under the name c6.CursorFactory; the same type as c6.a_2.
package c6;

@SuppressWarnings("rawtypes")
public interface CursorFactory extends a_2 {
}
