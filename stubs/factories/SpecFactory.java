// Stands in for a shrunk library factory (a merged class told apart by its kind number).
package factories;

public final class SpecFactory {
    public final int kind;

    public SpecFactory(int kind) {
        this.kind = kind;
    }
}
