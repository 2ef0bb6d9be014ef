package app.intfunc;

import java.util.Objects;

import app.backend.CallbackAdapter;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Helper methods for {@link FailableIntPredicate}.
 */
public abstract class FailableIntPredicates {

    /**
     * Returns the predicate that always evaluates to false.
     *
     * @return The always-false predicate.
     *
     */
    public static FailableIntPredicate falsePredicate() {
        // Returns the library's shared constant, so every call yields the same instance.
        return FailableIntPredicate.FALSE;
    }
    /**
     * Tests if two {@link FailableIntPredicate}s are both true.
     *
     * @param predicate1 The first predicate.
     * @param predicate2 The second predicate.
     * @return A predicate which evaluates to true if both of the arguments evaluate to true
     */
    public static FailableIntPredicate and(final FailableIntPredicate predicate1, final FailableIntPredicate predicate2) {
        // A null second predicate fails here, when the predicate is built, rather than on the
        // first test.
        Objects.requireNonNull(predicate2);
        // The last argument is 0 here and 1 in or; it is all that tells the two combinations
        // apart.
        return new CombinedIntPredicate(predicate1, predicate2, 0);
    }
    /**
     * {@link FailableIntPredicate} that always returns {@code false}.
     *
     * @param object
     *            the int, ignored
     *
     * @return {@code false}.
     */
    public static boolean alwaysFalse(final int object) {
        // Has the shape of FailableIntPredicate#test, so it can be used as a method reference; the
        // input is never read.
        return false;
    }

    /**
     * {@link FailableIntPredicate} that always returns {@code true}.
     *
     * @param object
     *            the int, ignored
     *
     * @return {@code true}.
     */
    public static boolean alwaysTrue(final int object) {
        // Same shape as alwaysFalse; the input is never read.
        return true;
    }

    /**
     * Tests if the input {@link FailableIntPredicate} evaluates to false.
     *
     * @param predicate The predicate to negate.
     * @return A predicate which will return the opposite of the predicate.
     */
    public static FailableIntPredicate negate(final FailableIntPredicate predicate) {
        return new CallbackAdapter(predicate, 22);
    }
    /**
     * Tests if either {@link FailableIntPredicate} is true.
     *
     * @param predicate1 The first predicate.
     * @param predicate2 The second predicate.
     * @return A predicate which evaluates to true if either of the arguments evaluate to true
     */
    public static FailableIntPredicate or(final FailableIntPredicate predicate1, final FailableIntPredicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new CombinedIntPredicate(predicate1, predicate2, 1);
    }
    /**
     * Returns the predicate that always evaluates to true.
     *
     * @return The always-true predicate.
     *
     */
    public static FailableIntPredicate truePredicate() {
        return FailableIntPredicate.TRUE;
    }
    /**
     * Tests the {@code and} result of two {@link FailableIntPredicate}s.
     *
     * @param predicate1 the first int predicate.
     * @param predicate2 the second int predicate.
     * @param object
     *            the int input to the {@link FailableIntPredicate#test} method.
     * @return the boolean value of the {@link FailableIntPredicate#test} method.
     */
    public static boolean testAnd(final FailableIntPredicate predicate1, final FailableIntPredicate predicate2, int object) throws Throwable {
        // Short-circuits: predicate2 is not called when predicate1 returns false, and anything
        // predicate1 throws propagates before predicate2 runs.
        return predicate1.test(object) && predicate2.test(object);
    }
    /**
     * Tests the {@code negate} result of a {@link FailableIntPredicate}.
     *
     * @param predicate
     *            the int predicate.
     * @param object
     *            the int input to the {@link FailableIntPredicate#test} method.
     * @return the boolean value of the {@link FailableIntPredicate#test} method.
     */
    public static boolean testNegate(final FailableIntPredicate predicate, int object) throws Throwable {
        // Anything the predicate throws passes through unchanged; only a normal result is
        // inverted.
        return !predicate.test(object);
    }
    /**
     * Tests the {@code or} result of two {@link FailableIntPredicate}s.
     *
     * @param predicate1 the first int predicate.
     * @param predicate2 the second int predicate.
     * @param object
     *            the int input to the {@link FailableIntPredicate#test} method.
     * @return the boolean value of the {@link FailableIntPredicate#test} method.
     */
    public static boolean testOr(final FailableIntPredicate predicate1, final FailableIntPredicate predicate2, int object) throws Throwable {
        // Short-circuits: predicate2 is not called when predicate1 returns true.
        return predicate1.test(object) || predicate2.test(object);
    }
}
