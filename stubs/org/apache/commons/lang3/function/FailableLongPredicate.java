// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableLongPredicate, in the app's
// desugared form (negate is negateLongPredicate).
package org.apache.commons.lang3.function;

import java.util.Objects;

public interface FailableLongPredicate<E extends Throwable> {
    boolean test(long value) throws E;

    default FailableLongPredicate<E> and(final FailableLongPredicate<E> other) {
        Objects.requireNonNull(other);
        return t -> test(t) && other.test(t);
    }

    default FailableLongPredicate<E> or(final FailableLongPredicate<E> other) {
        Objects.requireNonNull(other);
        return t -> test(t) || other.test(t);
    }

    default FailableLongPredicate<E> negateLongPredicate() {
        return t -> !test(t);
    }
}
