// Stands in for commons-lang3 org.apache.commons.lang3.function.FailableBiConsumer (only the members
// the app calls; the real jar's interfaces clash in app.backend.CallbackAdapter).
package org.apache.commons.lang3.function;

public interface FailableBiConsumer<T, U, E extends Throwable> {
    void accept(T t, U u) throws E;

    // app.backend.CallbackAdapter overrides these; on a lambda they combine as named.
    default FailableBiConsumer<T, U, E> andThen(final FailableBiConsumer<? super T, ? super U, E> after) {
        return (t, u) -> {
            accept(t, u);
            after.accept(t, u);
        };
    }
}
