// Stands in for io.sentry.util.HintUtils: the two fallback interfaces and the shrunk bodies of the
// lambdas runIfDoesNotHaveType (c) and runIfHasTypeLogIfNot (b) pass as fallbacks.
package io.sentry.util;

import io.sentry.ILogger;

public final class HintUtils {
    public interface SentryNullableConsumer<T> {
        void accept(T t);
    }

    public interface SentryHintFallback {
        void accept(Object value, Class<?> clazz);
    }

    // The hint lacks the type: log that it is not an instance of the expected class.
    public static void b(ILogger logger, Object value, Class clazz) {
        logger.log("hint %s lacks type %s", value != null ? value.getClass().getCanonicalName() : "Hint", clazz.getCanonicalName());
    }

    // The hint lacks the type: hand the value to the consumer.
    public static void c(SentryNullableConsumer consumer, Object value, Class clazz) {
        consumer.accept(value);
    }
}
