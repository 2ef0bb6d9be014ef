package app.intfunc;

import java.util.Objects;

import app.backend.CallbackAdapter;

import org.apache.commons.lang3.function.FailableDoublePredicate;

/**
 * The combinators of a FailableDoublePredicate that app.backend.CallbackAdapter runs as its own
 * overrides, written once here.
 */
public abstract class FailableDoublePredicates {

    /**
     * Both predicates must hold; the second is not tested when the first fails.
     */
    public static FailableDoublePredicate and(final FailableDoublePredicate predicate1, final FailableDoublePredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (value) -> predicate1.test(value) && predicate2.test(value);
    }

    public static FailableDoublePredicate negate(final FailableDoublePredicate predicate) {
        return new CallbackAdapter(predicate, 21);
    }

    /**
     * Either predicate must hold; the second is not tested when the first holds.
     */
    public static FailableDoublePredicate or(final FailableDoublePredicate predicate1, final FailableDoublePredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return (value) -> predicate1.test(value) || predicate2.test(value);
    }

    /**
     * Anything the predicate throws passes through unchanged; only a normal result is inverted.
     */
    public static boolean testNegate(final FailableDoublePredicate predicate, final double value) {
        try {
            return !predicate.test(value);
        } catch (Throwable th) {
            throw FailableIntUnaryOperators.rethrow(th);
        }
    }
}
