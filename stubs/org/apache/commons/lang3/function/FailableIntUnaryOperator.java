// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableIntUnaryOperator (called members only).
package org.apache.commons.lang3.function;

public interface FailableIntUnaryOperator<E extends Throwable> {
    int applyAsInt(int operand) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableIntUnaryOperator<E> andThen(final FailableIntUnaryOperator<E> after) {
        return t -> after.applyAsInt(applyAsInt(t));
    }

    default FailableIntUnaryOperator<E> compose(final FailableIntUnaryOperator<E> before) {
        return t -> applyAsInt(before.applyAsInt(t));
    }
}
