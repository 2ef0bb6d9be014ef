// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableSupplier.
package org.apache.commons.lang3.function;

public interface FailableSupplier<R, E extends Throwable> {
    R get() throws E;
}
