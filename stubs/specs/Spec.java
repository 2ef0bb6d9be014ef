// Stands in for a shrunk library constant (a merged class told apart by its kind number).
package specs;

public final class Spec {
    public final int kind;
    public final Object value;

    public Spec(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
