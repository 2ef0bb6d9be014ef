// Stands in for androidx core's RemoteInput (shrunk to p.u_2): a result key, label, preset choices,
// free-form flag, extras and accepted data types.
package p;

import android.app.RemoteInput;
import android.os.Bundle;

import java.util.Set;

public final class u_2 {
    public final String a;
    public final CharSequence b;
    public final CharSequence[] c;
    public final boolean d;
    public final Bundle e;
    public final Set f;

    public u_2(String resultKey, CharSequence label, CharSequence[] choices, boolean allowFreeFormTextInput, Bundle extras, Set allowedDataTypes) {
        this.a = resultKey;
        this.b = label;
        this.c = choices;
        this.d = allowFreeFormTextInput;
        this.e = extras;
        this.f = allowedDataTypes;
    }

    RemoteInput toPlatform() {
        RemoteInput.Builder builder = new RemoteInput.Builder(a).setLabel(b).setChoices(c).setAllowFreeFormInput(d).addExtras(e);
        if (f != null) {
            for (Object type : f) {
                builder.setAllowDataType((String) type, true);
            }
        }
        return builder.build();
    }
}
