// Stands in for appcompat's ActionMenuView: y is its menu listener as the shrinker named it, which
// the app asks to pass menu events on (dispatchToListener).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ActionMenuView extends LinearLayout {
    public interface MenuListener {
        void dispatchToListener();
    }

    public MenuListener y;

    public ActionMenuView(Context context) {
        super(context);
    }
}
