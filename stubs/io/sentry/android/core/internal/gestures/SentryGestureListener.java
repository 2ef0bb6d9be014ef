// Stands in for io.sentry.android.core.internal.gestures.SentryGestureListener: only d(..), the shrunk
// body of the lambda stopTracing passes to configureScope (clears the listener's transaction).
package io.sentry.android.core.internal.gestures;

import io.sentry.Scope;

public final class SentryGestureListener {
    public String activeTransaction;

    public static void d(SentryGestureListener listener, Scope scope) {
        if (listener.activeTransaction != null && listener.activeTransaction.equals(scope.getTransactionName())) {
            scope.clearTransaction();
        }
        listener.activeTransaction = null;
    }
}
