package checks;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Null checks, null-safe equality and the closing of a resource, as the converted Kotlin code
 * calls them.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * A null value throws NullPointerException; the message names the expression.
     */
    public static void checkNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " gave null");
        }
    }

    /**
     * A null argument throws NullPointerException naming the parameter.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("argument " + paramName + " is null");
        }
    }

    /**
     * Closes the resource after a block. With a cause, a failure to close is added to the cause
     * as suppressed, so the cause is what the caller rethrows; without one, it is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
