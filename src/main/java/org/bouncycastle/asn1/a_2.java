// The app's own R8 outline that the shrinker placed in BouncyCastle's package (not BouncyCastle code):
// appends a string resource and a separator. The resources are taken as Object and read by
// reflection, because Robolectric loads org.bouncycastle.* outside its sandbox and a signature
// naming android.content.res.Resources would not link there. Needs unsigned BouncyCastle jars
// (a class added to a signed package fails the signer check).
package org.bouncycastle.asn1;

public final class a_2 {
    public static void v(Object resources, int id, StringBuilder sb, String separator) {
        String text;
        try {
            text = (String) resources.getClass().getMethod("getString", int.class).invoke(resources, id);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        sb.append(text);
        sb.append(separator);
    }
}
