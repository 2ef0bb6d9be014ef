// Stands in for commons-lang3 org.apache.commons.lang3.Functions (the two nested interfaces the app uses).
package org.apache.commons.lang3;

public class Functions {
    public interface FailableCallable<O, T extends Throwable> {
        O call() throws T;
    }

    public interface FailableSupplier<R, T extends Throwable> {
        R get() throws T;
    }
}
