// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableIntUnaryOperator (called members only).
package org.apache.commons.lang3.function;

import java.util.Objects;

public interface FailableIntUnaryOperator<E extends Throwable> {
    int applyAsInt(int operand) throws E;

    default FailableIntUnaryOperator<E> andThen(final FailableIntUnaryOperator<E> after) {
        Objects.requireNonNull(after);
        return t -> after.applyAsInt(applyAsInt(t));
    }

    default FailableIntUnaryOperator<E> compose(final FailableIntUnaryOperator<E> before) {
        Objects.requireNonNull(before);
        return t -> applyAsInt(before.applyAsInt(t));
    }
}
