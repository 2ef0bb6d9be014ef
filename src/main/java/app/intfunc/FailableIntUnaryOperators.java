package app.intfunc;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * The bodies of ComposedIntUnaryOperator: applying two FailableIntUnaryOperators one after the other.
 */
public abstract class FailableIntUnaryOperators {

    /**
     * Applies f, then g to its result (andThen). Anything either throws passes through unchanged.
     */
    public static int and(final FailableIntUnaryOperator f, final FailableIntUnaryOperator g, final int operand) {
        try {
            return g.applyAsInt(f.applyAsInt(operand));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Applies g, then f to its result (compose).
     */
    public static int or(final FailableIntUnaryOperator f, final FailableIntUnaryOperator g, final int operand) {
        try {
            return f.applyAsInt(g.applyAsInt(operand));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static FailableIntUnaryOperator andThen(final FailableIntUnaryOperator operator, final FailableIntUnaryOperator after) {
        Objects.requireNonNull(after);
        return new ComposedIntUnaryOperator(operator, after, 0);
    }

    public static FailableIntUnaryOperator compose(final FailableIntUnaryOperator operator, final FailableIntUnaryOperator before) {
        Objects.requireNonNull(before);
        return new ComposedIntUnaryOperator(operator, before, 1);
    }

    // Rethrows any throwable unchanged without declaring it.
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
