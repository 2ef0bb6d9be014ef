// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableIntPredicate, in the app's
// desugared form (negate is negateIntPredicate).
package org.apache.commons.lang3.function;

public interface FailableIntPredicate<E extends Throwable> {
    FailableIntPredicate FALSE = t -> false;
    FailableIntPredicate TRUE = t -> true;

    boolean test(int value) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableIntPredicate<E> and(final FailableIntPredicate<E> other) {
        return t -> test(t) && other.test(t);
    }

    default FailableIntPredicate<E> or(final FailableIntPredicate<E> other) {
        return t -> test(t) || other.test(t);
    }

    default FailableIntPredicate<E> negateIntPredicate() {
        return t -> !test(t);
    }
}
