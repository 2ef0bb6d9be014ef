// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableCallable.
package org.apache.commons.lang3.function;

public interface FailableCallable<R, E extends Throwable> {
    R call() throws E;
}
