// Stands in for Google datatransport's shrunk javax.inject Provider.
package w6;

import z3.ResultSupplier;

public interface a_2 extends ResultSupplier {
    // The same contract as ResultSupplier; datatransport names it under its own package.
}
