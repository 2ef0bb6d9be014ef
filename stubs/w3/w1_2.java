// Stands in for Play core's application context provider. The app makes none of its own.
package w3;

import android.content.Context;

import z3.ResultSupplier;

public final class w1_2 implements ResultSupplier {
    public Context context;

    public final Context a() {
        return context;
    }

    @Override
    public final Object get() {
        return a();
    }
}
