// Stands in for androidx.core's FontsContractCompat style extractor: the weight and italic flag of
// a font entry.
package o2;

public interface b_2 {
    int f(Object font);

    boolean h(Object font);
}
