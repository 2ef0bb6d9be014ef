// Stands in for ObjectBox's io.objectbox.internal.CursorFactory under the name objectboxinternal.CursorFactory; the same type as c6.a_2.
package objectboxinternal;

@SuppressWarnings("rawtypes")
public interface CursorFactory extends c6.a_2 {
}
