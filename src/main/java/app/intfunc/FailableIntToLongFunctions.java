package app.intfunc;

import org.apache.commons.lang3.function.FailableIntToLongFunction;

/**
 * Helper methods for {@link FailableIntToLongFunction}.
 */
public abstract class FailableIntToLongFunctions {

    /**
     * Returns the NOP function.
     *
     * @return the NOP function
     */
    public static FailableIntToLongFunction nopFunction() {
        // Returns the library's shared NOP constant, the same instance on every call.
        return FailableIntToLongFunction.NOP;
    }

    /**
     * Always returns zero.
     *
     * @param object
     *            the int, ignored
     * @return the zero
     */
    public static long zeroValue(final int object) {
        // Usable as a method reference; the input is ignored.
        return 0L;
    }
}
