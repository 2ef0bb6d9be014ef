package platform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Platform calls that older runtimes may lack, done by reflection; subclasses call them directly
 * where the runtime is known to have them.
 */
public class PlatformSupport {

    // Throwable.addSuppressed, or null on a runtime without it.
    public static final Method addSuppressedMethod;

    static {
        Method found = null;
        for (Method method : Throwable.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals("addSuppressed") && types.length == 1 && types[0] == Throwable.class) {
                found = method;
                break;
            }
        }
        addSuppressedMethod = found;
    }

    /**
     * Adds e to cause's suppressed exceptions; on a runtime without addSuppressed, e is dropped.
     */
    public void addSuppressedCompat(Throwable cause, Throwable e) throws IllegalAccessException, InvocationTargetException {
        if (addSuppressedMethod != null) {
            addSuppressedMethod.invoke(cause, e);
        }
    }
}
