package app.intfunc;

import java.util.Objects;

import app.backend.CallbackAdapter;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * The combinators of a FailableBiPredicate that app.backend.CallbackAdapter runs as its own
 * overrides, written once here.
 */
public abstract class FailableBiPredicates {

    /**
     * Both predicates must hold; the second is not tested when the first fails.
     */
    public static FailableBiPredicate and(final FailableBiPredicate predicate1, final FailableBiPredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (t, u) -> predicate1.test(t, u) && predicate2.test(t, u);
    }

    public static FailableBiPredicate negate(final FailableBiPredicate predicate) {
        return new CallbackAdapter(predicate, 20);
    }

    /**
     * Either predicate must hold; the second is not tested when the first holds.
     */
    public static FailableBiPredicate or(final FailableBiPredicate predicate1, final FailableBiPredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (t, u) -> predicate1.test(t, u) || predicate2.test(t, u);
    }

    /**
     * Anything the predicate throws passes through unchanged; only a normal result is inverted.
     */
    public static boolean testNegate(final FailableBiPredicate predicate, final Object t, final Object u) {
        try {
            return !predicate.test(t, u);
        } catch (Throwable th) {
            throw FailableIntUnaryOperators.rethrow(th);
        }
    }
}
