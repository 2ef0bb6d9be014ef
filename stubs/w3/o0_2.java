// Stands in for Google Play services' Preconditions (shrunk to w3.o0_2): p(..) is checkNotEmpty,
// with the message first.
package w3;

import android.text.TextUtils;

public final class o0_2 {

    // The shrinker merged Kotlin's SetsKt into this class: d(..) is build(builder).
    public static java.util.Set d(z6.h_2 builder) {
        return builder.build();
    }

    // checkNotNull.
    public static Object s(Object reference) {
        if (reference == null) {
            throw new NullPointerException("value missing");
        }
        return reference;
    }

    // A provider of the pack components may not hand out null.
    public static Object B0(Object provided) {
        if (provided == null) {
            throw new NullPointerException("a provider gave null");
        }
        return provided;
    }

    // Whether an asset pack status update from current to next brings nothing new: the same
    // status, or current already final (4 completed, 5 failed, 6 canceled).
    public static boolean E0(int current, int next) {
        return current == next || current == 4 || current == 5 || current == 6;
    }

    public static String p(String errorMessage, String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return string;
    }
}
