// Stands in for ObjectBox's io.objectbox.internal.ToOneGetter under the name objectboxinternal.MixingToggleListener; the same type as c6.h_2.
package objectboxinternal;

@SuppressWarnings("rawtypes")
public interface MixingToggleListener extends c6.h_2 {
}
