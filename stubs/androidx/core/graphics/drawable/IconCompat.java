// Stands in for androidx core's IconCompat: b(..) is the shrunk createWithResource(null, "", resId)
// that NotificationCompat actions use; toIcon makes the platform icon.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Icon;

public final class IconCompat {
    public final int resId;

    private IconCompat(int resId) {
        this.resId = resId;
    }

    public static IconCompat b(int resId) {
        if (resId == 0) {
            throw new IllegalArgumentException("an icon needs a drawable id");
        }
        return new IconCompat(resId);
    }

    public Icon toIcon(Context context) {
        return Icon.createWithResource(context, resId);
    }
}
