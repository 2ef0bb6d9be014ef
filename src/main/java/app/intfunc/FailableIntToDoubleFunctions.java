package app.intfunc;

import org.apache.commons.lang3.function.FailableIntToDoubleFunction;

/**
 * Helper methods for {@link FailableIntToDoubleFunction}.
 */
public abstract class FailableIntToDoubleFunctions {

    /**
     * Returns the NOP function.
     *
     * @return the NOP function
     */
    public static FailableIntToDoubleFunction nopFunction() {
        // Returns the library's shared NOP constant, the same instance on every call.
        return FailableIntToDoubleFunction.NOP;
    }

    /**
     * Always returns zero.
     *
     * @param object
     *            the int, ignored
     * @return the zero
     */
    public static double zeroValue(final int object) {
        // Usable as a method reference; the input is ignored.
        return 0D;
    }
}
