// Stands in for Kotlin's kotlin.jvm.functions.Function1 as the transform of joinTo (R8 merged appendElement into app.text.TextUtil.appendValue).
package functions;

public interface ValueTransform {

    CharSequence format(Object value);
}
