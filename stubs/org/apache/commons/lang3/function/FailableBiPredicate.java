// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableBiPredicate, in the app's
// desugared form (negate is negateBiPredicate, so it does not clash with the other predicates).
package org.apache.commons.lang3.function;

public interface FailableBiPredicate<T, U, E extends Throwable> {
    boolean test(T t, U u) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableBiPredicate<T, U, E> and(final FailableBiPredicate<? super T, ? super U, E> other) {
        return (t, u) -> test(t, u) && other.test(t, u);
    }

    default FailableBiPredicate<T, U, E> or(final FailableBiPredicate<? super T, ? super U, E> other) {
        return (t, u) -> test(t, u) || other.test(t, u);
    }

    default FailableBiPredicate<T, U, E> negateBiPredicate() {
        return (t, u) -> !test(t, u);
    }
}
