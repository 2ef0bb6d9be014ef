// Stands in for javax.inject's Provider (shrunk): hands out the value it provides.
package z3;

public interface ResultSupplier {
    Object get();
}
