package app.intfunc;

import java.util.Objects;

import app.backend.CallbackAdapter;

import org.apache.commons.lang3.function.FailablePredicate;

/**
 * The combinators of a FailablePredicate that app.backend.CallbackAdapter runs as its own
 * overrides, written once here.
 */
public abstract class FailablePredicates {

    /**
     * Both predicates must hold; the second is not tested when the first fails.
     */
    public static FailablePredicate and(final FailablePredicate predicate1, final FailablePredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (t) -> predicate1.test(t) && predicate2.test(t);
    }

    public static FailablePredicate negate(final FailablePredicate predicate) {
        return new CallbackAdapter(predicate, 24);
    }

    /**
     * Either predicate must hold; the second is not tested when the first holds.
     */
    public static FailablePredicate or(final FailablePredicate predicate1, final FailablePredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (t) -> predicate1.test(t) || predicate2.test(t);
    }

    /**
     * Anything the predicate throws passes through unchanged; only a normal result is inverted.
     */
    public static boolean testNegate(final FailablePredicate predicate, final Object t) {
        try {
            return !predicate.test(t);
        } catch (Throwable th) {
            throw FailableIntUnaryOperators.rethrow(th);
        }
    }
}
