package reedsolomon;

/**
 * A polynomial over a GaloisField, coefficients highest degree first and without leading zeros
 * (the zero polynomial is the single coefficient 0).
 */
public final class FieldPoly {
    public final GaloisField field;
    public final int[] coefficients;

    public FieldPoly(final GaloisField field, final int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        if (firstNonZero == 0) {
            this.coefficients = coefficients;
        } else {
            this.coefficients = new int[coefficients.length - firstNonZero];
            System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
        }
    }

    public boolean isZero() {
        return this.coefficients[0] == 0;
    }

    // Sum of this and other; in characteristic 2 it is also their difference.
    public FieldPoly addOrSubtract(final FieldPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("the two polynomials are over different fields");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = this.coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            final int[] temp = smaller;
            smaller = larger;
            larger = temp;
        }
        final int[] sum = new int[larger.length];
        final int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new FieldPoly(this.field, sum);
    }
}
