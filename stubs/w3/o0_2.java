// Stands in for Google Play services' Preconditions (shrunk to w3.o0_2): p(..) is checkNotEmpty,
// with the message first.
package w3;

import android.text.TextUtils;

public final class o0_2 {

    public static String p(String errorMessage, String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return string;
    }
}
