package app.intfunc;

import org.apache.commons.lang3.function.FailableIntPredicate;

/**
 * Two int predicates combined: kind 0 is and, any other kind is or. Both short-circuit.
 */
public final class CombinedIntPredicate implements FailableIntPredicate {
    public final FailableIntPredicate first;
    public final FailableIntPredicate second;
    public final int kind;

    public CombinedIntPredicate(FailableIntPredicate first, FailableIntPredicate second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public boolean test(int value) throws Throwable {
        switch (kind) {
            case 0:
                return FailableIntPredicates.testAnd(first, second, value);
            default:
                return FailableIntPredicates.testOr(first, second, value);
        }
    }
}
