// Stands in for io.sentry.ILogger, the SDK's own diagnostic logger.
package io.sentry;

public interface ILogger {
    void log(String message, Object... args);
}
