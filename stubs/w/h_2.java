// Stands in for androidx.core's FontsContractCompat.FontInfo (shrunk): c the weight, d italic.
package w;

public final class h_2 {
    public final int c;
    public final boolean d;

    public h_2(int weight, boolean italic) {
        this.c = weight;
        this.d = italic;
    }
}
