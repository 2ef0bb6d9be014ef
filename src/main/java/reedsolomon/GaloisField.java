package reedsolomon;

/**
 * A Galois field GF(size) built from a primitive polynomial, as used by Reed-Solomon codes (the QR
 * code field is GF(256) with polynomial 0x011D and generator base 0). exp[i] is alpha^i and
 * log[exp[i]] is i.
 */
public final class GaloisField {
    public final int[] exp;
    public final int[] log;
    public final int size;
    public final int generatorBase;
    public final FieldPoly zero;

    public GaloisField(final int primitive, final int size, final int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        this.exp = new int[size];
        this.log = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            this.exp[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            this.log[this.exp[i]] = i;
        }
        this.zero = new FieldPoly(this, new int[]{0});
    }

    // Product of a and b in the field; 0 when either is 0.
    public int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return this.exp[(this.log[a] + this.log[b]) % (this.size - 1)];
    }
}
