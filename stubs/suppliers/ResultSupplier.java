// Stands in for javax.inject's Provider as datatransport uses it (named here): supply hands out
// the provided value.
package suppliers;

public interface ResultSupplier {
    Object supply();
}
