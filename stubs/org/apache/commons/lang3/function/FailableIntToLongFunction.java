// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableIntToLongFunction.
package org.apache.commons.lang3.function;

public interface FailableIntToLongFunction<E extends Throwable> {
    // Ignores its input and returns zero.
    FailableIntToLongFunction NOP = t -> 0L;

    long applyAsLong(int value) throws E;
}
