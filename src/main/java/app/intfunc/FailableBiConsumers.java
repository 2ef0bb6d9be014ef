package app.intfunc;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiConsumer;

/**
 * The combinators of a FailableBiConsumer that app.backend.CallbackAdapter runs as its own
 * overrides, written once here.
 */
public abstract class FailableBiConsumers {

    /**
     * Runs the consumer, then after, with the same arguments; after does not run if the first
     * throws.
     */
    public static FailableBiConsumer andThen(final FailableBiConsumer consumer, final FailableBiConsumer after) {
        Objects.requireNonNull(after);
        return (t, u) -> {
            consumer.accept(t, u);
            after.accept(t, u);
        };
    }
}
