// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableLongPredicate, in the app's
// desugared form (negate is negateLongPredicate).
package org.apache.commons.lang3.function;

public interface FailableLongPredicate<E extends Throwable> {
    boolean test(long value) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableLongPredicate<E> and(final FailableLongPredicate<E> other) {
        return t -> test(t) && other.test(t);
    }

    default FailableLongPredicate<E> or(final FailableLongPredicate<E> other) {
        return t -> test(t) || other.test(t);
    }

    default FailableLongPredicate<E> negateLongPredicate() {
        return t -> !test(t);
    }
}
