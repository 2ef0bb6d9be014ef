// Stands in for commons-lang3 org.apache.commons.lang3.function.FailablePredicate (called members only).
package org.apache.commons.lang3.function;

public interface FailablePredicate<T, E extends Throwable> {
    boolean test(T t) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailablePredicate<T, E> and(final FailablePredicate<? super T, E> other) {
        return t -> test(t) && other.test(t);
    }

    default FailablePredicate<T, E> or(final FailablePredicate<? super T, E> other) {
        return t -> test(t) || other.test(t);
    }

    default FailablePredicate<T, E> negate() {
        return t -> !test(t);
    }
}
