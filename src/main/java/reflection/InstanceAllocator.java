package reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Creates instances of classes that have no usable no-args constructor, without running any
 * constructor, through sun.misc.Unsafe.allocateInstance.
 */
public final class InstanceAllocator {
    public static final InstanceAllocator INSTANCE = new InstanceAllocator();

    public Object allocate(final Class type) throws Exception {
        final Class unsafeClass = Class.forName("sun.misc.Unsafe");
        final Field field = unsafeClass.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        final Object unsafe = field.get(null);
        final Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
        return allocateInstance.invoke(unsafe, type);
    }
}
