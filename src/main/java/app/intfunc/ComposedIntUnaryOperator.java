/*
 * Combines two failable int operators into one. applyAsInt passes f, g and the operand to
 * FailableIntUnaryOperators.and when kind is 0, and to its or method for any other kind. andThen
 * and compose hand this whole object to the matching FailableIntUnaryOperators helper rather than
 * f or g. Chained results therefore keep the combined behaviour.
 */
package app.intfunc;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Operator built from two operators; the kind selects how they are applied.
 */
public final class ComposedIntUnaryOperator implements FailableIntUnaryOperator {
    /**
     * Set once at construction. Only 0 selects and; every other value, negative ones included,
     * selects or.
     */
    public final int kind;
    public final FailableIntUnaryOperator f;
    public final FailableIntUnaryOperator g;

    public ComposedIntUnaryOperator(FailableIntUnaryOperator f, FailableIntUnaryOperator g, int kind) {
        this.kind = kind;
        this.f = f;
        this.g = g;
    }

    @Override
    public int applyAsInt(int operand) {
        switch(kind) {
            case 0:
                return FailableIntUnaryOperators.and(f, g, operand);
            default:
                return FailableIntUnaryOperators.or(f, g, operand);

        }
    }

    @Override
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator after) {
        switch(kind) {
            case 0:
                return FailableIntUnaryOperators.andThen(this, after);
            default:
                return FailableIntUnaryOperators.andThen(this, after);
        }
    }

    @Override
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator before) {
        switch(kind) {
            case 0:
                return FailableIntUnaryOperators.compose(this, before);
            default:
                return FailableIntUnaryOperators.compose(this, before);
        }
    }
}
