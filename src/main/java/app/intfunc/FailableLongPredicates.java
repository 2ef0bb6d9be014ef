package app.intfunc;

import java.util.Objects;

import app.backend.CallbackAdapter;

import org.apache.commons.lang3.function.FailableLongPredicate;

/**
 * The combinators of a FailableLongPredicate that app.backend.CallbackAdapter runs as its own
 * overrides, written once here.
 */
public abstract class FailableLongPredicates {

    /**
     * Both predicates must hold; the second is not tested when the first fails.
     */
    public static FailableLongPredicate and(final FailableLongPredicate predicate1, final FailableLongPredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (value) -> predicate1.test(value) && predicate2.test(value);
    }

    public static FailableLongPredicate negate(final FailableLongPredicate predicate) {
        return new CallbackAdapter(predicate, 23);
    }

    /**
     * Either predicate must hold; the second is not tested when the first holds.
     */
    public static FailableLongPredicate or(final FailableLongPredicate predicate1, final FailableLongPredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (value) -> predicate1.test(value) || predicate2.test(value);
    }

    /**
     * Anything the predicate throws passes through unchanged; only a normal result is inverted.
     */
    public static boolean testNegate(final FailableLongPredicate predicate, final long value) {
        try {
            return !predicate.test(value);
        } catch (Throwable th) {
            throw FailableIntUnaryOperators.rethrow(th);
        }
    }
}
