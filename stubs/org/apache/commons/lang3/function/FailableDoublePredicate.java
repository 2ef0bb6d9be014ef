// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableDoublePredicate, in the app's
// desugared form (negate is negateDoublePredicate).
package org.apache.commons.lang3.function;

public interface FailableDoublePredicate<E extends Throwable> {
    boolean test(double value) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableDoublePredicate<E> and(final FailableDoublePredicate<E> other) {
        return t -> test(t) && other.test(t);
    }

    default FailableDoublePredicate<E> or(final FailableDoublePredicate<E> other) {
        return t -> test(t) || other.test(t);
    }

    default FailableDoublePredicate<E> negateDoublePredicate() {
        return t -> !test(t);
    }
}
