// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableIntToDoubleFunction.
package org.apache.commons.lang3.function;

public interface FailableIntToDoubleFunction<E extends Throwable> {
    // Ignores its input and returns zero.
    FailableIntToDoubleFunction NOP = t -> 0d;

    double applyAsDouble(int value) throws E;
}
