// Stands in for androidx core's NotificationCompat.WearableExtender (shrunk to p.l_2): e the
// background bitmap; a(..) extends a builder.
package p;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class l_2 {
    public Bitmap e;

    public h_2 a(h_2 builder) {
        Bundle wearable = new Bundle();
        if (e != null) {
            wearable.putParcelable("background", e);
        }
        builder.extras.putBundle("android.wearable.EXTENSIONS", wearable);
        return builder;
    }
}
