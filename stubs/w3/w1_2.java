// Stands in for Play core's application context provider.
package w3;

import android.content.Context;

import z3.ResultSupplier;

public final class w1_2 implements ResultSupplier {
    public final Context context;

    public w1_2(Context context) {
        this.context = context;
    }

    public final Context a() {
        return context;
    }

    @Override
    public final Object get() {
        return a();
    }
}
